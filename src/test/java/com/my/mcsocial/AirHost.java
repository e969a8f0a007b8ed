package com.my.mcsocial;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a script through the AIR host stand-in (README.md) in a JVM of its own, as the start
 * command does, and returns what it printed.
 */
final class AirHost {

	private AirHost() {
	}

	/**
	 * files: name and content pairs, written beside the script (the app's assets). The stand-in
	 * server answers from the tests' fixture.json.
	 */
	static String run(String script, String... files) throws Exception {
		File dir = Files.createTempDirectory("air-host").toFile();
		write(new File(dir, "test.script"), script);
		for (int i = 0; i < files.length; i += 2) {
			write(new File(dir, files[i]), files[i + 1]);
		}
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dair.host.baseApk=" + System.getProperty("air.host.baseApk"),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"com.adobe.air.host.Host", new File(dir, "test.script").getPath(),
				new File(AirHost.class.getResource("/fixture.json").toURI()).getPath()));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		process.waitFor();
		String output = out.toString("UTF-8");
		System.out.println(output);
		return output;
	}

	private static void write(File file, String content) throws Exception {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Asserts that lines that start so come in this order in the output.
	 */
	static void assertLines(String output, String... starts) {
		String[] printed = output.split("\r?\n");
		int at = 0;
		for (String start : starts) {
			while (at < printed.length && !printed[at].startsWith(start)) {
				at++;
			}
			assertTrue("missing, or out of order: " + start, at < printed.length);
			at++;
		}
	}
}
