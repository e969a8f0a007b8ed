// Part of the stand-in server (stubs/): the certificate it shows for the networks' real host names, the
// trust store that holds it, and the hosts file that points those names at 127.0.0.1.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class Tls {
	public static final String PASSWORD = "stubpass";
	static final List<String> HOSTS = Arrays.asList("graph.facebook.com", "m.facebook.com", "www.facebook.com",
			"api.twitter.com", "upload.twitter.com", "api.ok.ru", "connect.ok.ru", "connect.mail.ru",
			"www.appsmail.ru", "oauth.vk.com", "api.vk.com", "account.my.com", "o2-ac.my.com",
			"mrgs.my.com", "widget.support.my.com");

	private Tls() {
	}

	/**
	 * Makes server.p12, trust.p12 and hosts in the folder, unless they are there.
	 */
	public static void ensure(File dir) throws IOException, InterruptedException {
		File hosts = new File(dir, "hosts");
		if (hosts.exists()) {
			return;
		}
		dir.mkdirs();
		StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
		StringBuilder names = new StringBuilder("127.0.0.1 localhost");
		for (String host : HOSTS) {
			san.append(",dns:").append(host);
			names.append(' ').append(host);
		}
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		String server = new File(dir, "server.p12").getPath();
		String cert = new File(dir, "server.cer").getPath();
		// The certificate is self-signed, so clients accept it only through trust.p12, unlike the
		// networks' real certificates, which chain to public authorities.
		run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stand-in server", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", server,
				"-storepass", PASSWORD, "-keypass", PASSWORD);
		run(keytool, "-exportcert", "-alias", "stub", "-keystore", server, "-storepass", PASSWORD, "-file", cert);
		run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-storetype", "PKCS12",
				"-keystore", new File(dir, "trust.p12").getPath(), "-storepass", PASSWORD);
		FileOutputStream out = new FileOutputStream(hosts);
		out.write((names + "\n").getBytes("UTF-8"));
		out.close();
	}

	private static void run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
	}
}
