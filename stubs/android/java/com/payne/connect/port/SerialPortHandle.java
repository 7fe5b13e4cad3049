// Stand-in for the serial connection handle of the UHF reader SDK (com.payne.connect, not served).
package com.payne.connect.port;

public class SerialPortHandle {
	final String path;
	final int baudRate;

	public SerialPortHandle(String path, int baudRate) {
		this.path = path;
		this.baudRate = baudRate;
	}
}
