// Stand-in for the output power reply of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.receive;

public class OutputPower {
	private final byte[] outputPower;

	public OutputPower(byte[] outputPower) {
		this.outputPower = outputPower;
	}

	/** One value in dBm per antenna. */
	public byte[] getOutputPower() {
		return outputPower;
	}
}
