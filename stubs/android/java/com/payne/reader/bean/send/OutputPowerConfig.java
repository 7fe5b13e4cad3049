// Stand-in for the output power command of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.send;

public class OutputPowerConfig {
	private final byte power;

	private OutputPowerConfig(byte power) {
		this.power = power;
	}

	public static OutputPowerConfig outputPower(PowerSingleAntenna antenna) {
		return new OutputPowerConfig(antenna.power);
	}

	public byte getPower() {
		return power;
	}
}
