// Stand-in for the serial port of the Nautiz X6 device SDK (com.handheldgroup.serialport, not served): a port is a pair of queues, the device side is fed by a test or run.
package com.handheldgroup.serialport;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialPort {
	private static final Map<String, SerialPort> OPEN = new ConcurrentHashMap<>();
	private static final byte[] CLOSED = new byte[0];
	private static volatile boolean powered;
	private final String path;
	private final BlockingQueue<byte[]> fromDevice = new LinkedBlockingQueue<>();
	private final ByteArrayOutputStream toDevice = new ByteArrayOutputStream();

	/** Each read returns what the device sent in one piece, and blocks until it sends. */
	private final InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			byte[] chunk;
			try {
				chunk = fromDevice.take();
			} catch (InterruptedException e) {
				throw new InterruptedIOException("read interrupted");
			}
			if (chunk == CLOSED) {
				fromDevice.add(CLOSED);
				throw new IOException(path + " closed");
			}
			int n = Math.min(len, chunk.length);
			System.arraycopy(chunk, 0, b, off, n);
			return n;
		}
	};

	private final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) {
			synchronized (toDevice) {
				toDevice.write(b);
			}
		}
	};

	public SerialPort(File device, int baudrate, int flags) throws IOException {
		path = device.getPath();
		if (!powered) {
			throw new IOException(path + ": device not powered");
		}
		if (OPEN.putIfAbsent(path, this) != null) {
			throw new IOException(path + " is busy");
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/** The device file of the built-in reader's port. */
	public static String getSerialPath() {
		return "/dev/ttyHS1";
	}

	/** Switches the reader's supply; a port opens only while the reader is powered. */
	public static void setDevicePower(Context context, boolean on) throws IOException {
		powered = on;
	}

	public void close() throws IOException {
		OPEN.remove(path, this);
		fromDevice.add(CLOSED);
	}

	/** The port that the app holds open at path, or null: the device's end for a test or run. */
	public static SerialPort opened(String path) {
		return OPEN.get(path);
	}

	/** The device sends bytes; the app reads them in one piece. */
	public void receive(byte[] bytes) {
		fromDevice.add(bytes.clone());
	}

	/** All bytes that the app has written to the device so far. */
	public byte[] sent() {
		synchronized (toDevice) {
			return toDevice.toByteArray();
		}
	}
}
