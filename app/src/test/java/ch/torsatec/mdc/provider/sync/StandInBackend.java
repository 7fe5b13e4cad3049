package ch.torsatec.mdc.provider.sync;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Starts the stand-in backend (stubs/backend) in its own JVM unless it already answers at BuildConfig's
 * host, which the tests' hosts file maps to this machine. It runs until the tests' JVM ends.
 */
public final class StandInBackend {

	private static final String HOST = "portal.example";

	private StandInBackend() {
	}

	public static synchronized void ensureRunning() throws IOException, InterruptedException {
		// another checkout's stand-in (another certificate) may hold the port for a while
		for (int i = 0; i < 1200 && state() == State.FOREIGN; i++) {
			Thread.sleep(100);
		}
		if (state() == State.OURS) {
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
		for (int i = 0; i < 300 && state() != State.OURS; i++) {
			if (!backend.isAlive()) {
				throw new IllegalStateException("the stand-in backend stopped, see stubs/backend/target/backend-test.log");
			}
			Thread.sleep(100);
		}
	}

	private enum State {
		NONE, OURS, FOREIGN
	}

	/** Whether a server answers at the host, and whether with the certificate these tests trust. */
	private static State state() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(HOST, 443), 500);
			try (SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, HOST, 443, false)) {
				tls.startHandshake();
				return State.OURS;
			} catch (IOException untrusted) {
				return State.FOREIGN;
			}
		} catch (IOException refused) {
			return State.NONE;
		}
	}
}
