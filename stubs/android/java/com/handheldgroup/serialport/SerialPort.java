// Stand-in for the serial port of the Nautiz X6 device SDK (com.handheldgroup.serialport, not served): the ORCA 50 port stand-in's pair of queues, opened only while the reader is powered.
package com.handheldgroup.serialport;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class SerialPort extends com.naz.serial.port.SerialPort {
	private static volatile boolean powered;

	public SerialPort(File device, int baudrate, int flags) throws IOException {
		super(powered(device), baudrate, flags);
	}

	private static File powered(File device) throws IOException {
		if (!powered) {
			throw new IOException(device.getPath() + ": device not powered");
		}
		return device;
	}

	/** The device file of the built-in reader's port. */
	public static String getSerialPath() {
		return "/dev/ttyHS1";
	}

	/** Switches the reader's supply; a port opens only while the reader is powered. */
	public static void setDevicePower(Context context, boolean on) throws IOException {
		powered = on;
	}

	/** The port that the app holds open at path, or null: the device's end for a test or run. */
	public static SerialPort opened(String path) {
		return (SerialPort) com.naz.serial.port.SerialPort.opened(path);
	}
}
