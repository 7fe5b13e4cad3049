// Stand-in for the single-antenna power setting of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.send;

public class PowerSingleAntenna {
	final byte power;

	private PowerSingleAntenna(byte power) {
		this.power = power;
	}

	public static class Builder {
		private byte power;

		public Builder power(byte power) {
			this.power = power;
			return this;
		}

		public PowerSingleAntenna build() {
			return new PowerSingleAntenna(power);
		}
	}
}
