// Stand-in for the Adobe AIR runtime (host program): the start of the AIR host stand-in. It starts the
// stand-in server (stubserver) on the fixture, points this JVM's host names and trust store at it, makes
// the app's resource apk (the library's, with the script's folder as its assets) and runs the script in
// a Robolectric sandbox (HostSession); the server stops with it.
//   java com.adobe.air.host.Host <script-file> [<fixture-file>]   (as root: the server takes port 443)
// System properties: air.host.baseApk (the library's resource apk, built by Maven).
package com.adobe.air.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.Tls;

public class Host {
	static final String SCRIPT = "air.host.script";
	static final String APK = "air.host.apk";

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: Host <script-file> [<fixture-file>]");
			System.exit(2);
		}
		File script = new File(args[0]).getAbsoluteFile();
		File baseApk = new File(System.getProperty("air.host.baseApk"));
		File tls = new File(baseApk.getParentFile(), "stub-tls");
		Tls.ensure(tls);
		System.setProperty("jdk.net.hosts.file", new File(tls, "hosts").getPath());
		System.setProperty("javax.net.ssl.trustStore", new File(tls, "trust.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", Tls.PASSWORD);
		System.setProperty("org.robolectric.packagesToNotAcquire", "org.apache.http");
		List<String> server = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java")
				.getPath(), "-cp", System.getProperty("java.class.path"), "stubserver.StubServer", tls.getPath()));
		if (args.length > 1) {
			String fixture = new File(args[1]).getAbsolutePath();
			System.setProperty("stub.fixture", fixture);
			server.add(fixture);
		}
		Process serverProcess = startServer(server);
		System.setProperty(SCRIPT, script.getPath());
		System.setProperty(APK, packApk(baseApk, script.getParentFile()).getPath());
		setDefault("robolectric.usePreinstrumentedJars", "false");
		setDefault("robolectric.logging", "stdout");

		Result result = new JUnitCore().run(HostSession.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("HOST FAILED " + failure.getTrace());
		}
		System.out.flush();
		serverProcess.getOutputStream().close();
		serverProcess.waitFor();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the stand-in server, copies what it prints to this output and waits until it listens.
	 */
	private static Process startServer(List<String> command) throws Exception {
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line = output.readLine();
		if (!"STUB ready".equals(line)) {
			throw new IllegalStateException("The stand-in server did not start: " + line);
		}
		Thread pump = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = output.readLine()) != null) {
						System.out.println(line);
					}
				} catch (IOException ignored) {
				}
			}
		});
		pump.setDaemon(true);
		pump.start();
		return process;
	}

	private static void setDefault(String name, String value) {
		if (System.getProperty(name) == null) {
			System.setProperty(name, value);
		}
	}

	/**
	 * Copies the base apk without its assets and adds each file of the folder as an asset, as an app
	 * packs its own assets folder.
	 */
	private static File packApk(File baseApk, File assets) throws IOException {
		File apk = File.createTempFile("air-host", ".ap_");
		apk.deleteOnExit();
		ZipFile base = new ZipFile(baseApk);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
		try {
			Enumeration<? extends ZipEntry> entries = base.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.getName().startsWith("assets/")) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					copy(base.getInputStream(entry), out);
				}
			}
			File[] files = assets.listFiles();
			for (File file : files != null ? files : new File[0]) {
				if (file.isFile()) {
					out.putNextEntry(new ZipEntry("assets/" + file.getName()));
					copy(new FileInputStream(file), out);
				}
			}
		} finally {
			out.close();
			base.close();
		}
		return apk;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
