package com.lormenia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the server replacement of stubs/ as its own JVM, once for the test JVM, on a fresh copy
 * of stubs/data under target/, and stops it when the test JVM ends.
 */
public final class StubServers {

	private static Process sServer;

	private StubServers() {
	}

	/** The data folder the running server reads and writes. */
	public static File dataDir() {
		return new File("target/stub-data");
	}

	public static synchronized void start() throws IOException, InterruptedException {
		if (sServer != null && sServer.isAlive()) {
			return;
		}
		Path data = dataDir().toPath();
		if (Files.exists(data)) {
			try (Stream<Path> old = Files.walk(data)) {
				old.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		Path source = Path.of("stubs/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, data.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		String java = System.getProperty("java.home") + "/bin/java";
		ProcessBuilder builder = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp", "target/classes",
				"stubs/StubServer.java", data.toString(), System.getProperty("stub.keystore"),
				System.getProperty("stub.storepass"));
		builder.redirectErrorStream(true);
		sServer = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(sServer.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null) {
			System.out.println("[stubs] " + line);
			if (line.contains("StubServer ready")) {
				Thread echo = new Thread(() -> out.lines().forEach(l -> System.out.println("[stubs] " + l)));
				echo.setDaemon(true);
				echo.start();
				return;
			}
		}
		throw new IOException("the server of stubs/ did not start");
	}

	/** The files of that name in the cloud storage of the account (cloud/<id>/, any folder). */
	public static java.util.List<Path> cloudFiles(String account, String name) throws IOException {
		try (Stream<Path> files = Files.walk(new File(dataDir(), "cloud/" + account).toPath())) {
			return files.filter(f -> f.getFileName().toString().equals(name)).collect(java.util.stream.Collectors.toList());
		}
	}
}
