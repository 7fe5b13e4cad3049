package ch.torsatec.mdc.reporting.scale.animals;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * read values from PKSA scale
 */
public class PksaReadWeightTask extends
		AsyncTask<BluetoothSocket, Object, Void> {

	private static final String TAG = PksaReadWeightTask.class.getSimpleName();

	private BluetoothSocket socket;
	private final String deviceName;
	final private String deviceAddress;

	/**
	 * argument is the message line from scale
	 */
	public static int STATUS_OK = 0;
	/**
	 * read timeout occured
	 */
	public static int STATUS_TIMEOUT = 1;
	/**
	 * exception (connect?) stop
	 */
	public static int STATUS_EXCEPTION = 2;

	InputStream in;
	OutputStream out;

	/**
	 * Each read runs on an executor thread so that waiting for a blocking read can stop after
	 * RESOLUTION milliseconds.
	 */
	@Override
	protected Void doInBackground(BluetoothSocket... params) {
		socket = params[0];
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			AcoLog.e(TAG, "could not open socket", e);
			cancel();
			return null;
		}

		// A message spans reads until LF. CR is dropped, and each byte becomes one char, so only
		// single-byte characters come through.
		StringBuilder currentMessage = new StringBuilder();

		ExecutorService ex = Executors.newCachedThreadPool();
		final byte[] buffer = new byte[1024];
		Callable<Integer> readTask = new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return in.read(buffer);
			}
		};
		int numberExceptions = 0;
		// The loop ends only through one of the returns after cancel().
		Future<Integer> readFuture = null;
		while (true) {
			if (readFuture == null) {
				readFuture = ex.submit(readTask);
			}
			try {
				int readCount = readFuture.get(PksaScaleService.RESOLUTION.longValue(),
						TimeUnit.MILLISECONDS);
				readFuture = null;
				// Any successful read resets the failure count, so only consecutive failures
				// count.
				numberExceptions = 0;
				// ok, parse message
				for (int q = 0; q < readCount; q++) {
					byte curByte = buffer[q];
					if (curByte == LF) {
						publishProgress(STATUS_OK,
								currentMessage.toString());
						currentMessage = new StringBuilder();
					} else if (curByte == CR) {
						// noop
					} else {
						currentMessage.append((char) curByte);
					}
				}
			} catch (TimeoutException e) {
				// On a timeout the partial message is kept and completed by later reads.
				// The pending read stays active and is collected by the next get.
				if (params[0].isConnected()) {
					// maybe read a new value later
					publishProgress(STATUS_TIMEOUT);
				} else {
					AcoLog.d(TAG, "socket disconnected");
					publishProgress(STATUS_EXCEPTION);
					cancel();
					return null;
				}
			} catch (InterruptedException e1) {
				AcoLog.d(TAG, "interrupted exception");
				publishProgress(STATUS_EXCEPTION);
				cancel();
				return null;
			} catch (ExecutionException e1) {
				AcoLog.d(TAG, "read exception", e1);
				readFuture = null;
				numberExceptions++;
				// Six consecutive failed reads, with two-second pauses between them, end the task.
				if (numberExceptions > 5) {
					// give up
					publishProgress(STATUS_EXCEPTION);
					cancel();
					return null;
				} else {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// doesn't matter
					}
				}
			}
		}
	}

	private static byte STX = 0x02;
	private static byte LF = 0x0A;
	private static byte CR = 0x0D;

	public PksaReadWeightTask(String mac, String name) {
		deviceAddress = mac;
		deviceName = name;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Closing the socket also ends a blocked read. Setting it to null prevents a second close.
	 */
	public void cancel() {
		if (socket != null) {
			try {
				socket.close();
				AcoLog.d(TAG, "socket closed");
				socket = null;
			} catch (IOException e) {
				AcoLog.e(TAG, "close socket failed", e);
			}
		}
		super.cancel(true);
	}
}
