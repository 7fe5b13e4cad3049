package ch.torsatec.mdc.provider.sync;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the stand-in backend (stubs/backend) in its own JVM unless it already answers at BuildConfig's
 * host, which the tests' hosts file maps to this machine. It runs until the tests' JVM ends.
 */
public final class StandInBackend {

	private static final String HOST = "portal.example";

	private StandInBackend() {
	}

	public static synchronized void ensureRunning() throws IOException, InterruptedException {
		if (answers()) {
			return;
		}
		String classpath = System.getProperty("backend.classpath");
		File keystore = new File(System.getProperty("javax.net.ssl.trustStore"));
		if (!new File(classpath).exists() || !keystore.exists()) {
			throw new IllegalStateException("build the stand-in backend first: mvn -pl stubs/backend -am package");
		}
		Process backend = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", Files.readString(Paths.get(classpath)).trim(), "-Dbackend.keystore=" + keystore,
				"ch.torsatec.mdc.backend.BackendMain").redirectErrorStream(true)
				.redirectOutput(new File(keystore.getParentFile(), "backend-test.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		for (int i = 0; i < 300 && !answers(); i++) {
			if (!backend.isAlive()) {
				throw new IllegalStateException("the stand-in backend stopped, see stubs/backend/target/backend-test.log");
			}
			Thread.sleep(100);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(HOST, 443), 500);
			return true;
		} catch (IOException refused) {
			return false;
		}
	}
}
