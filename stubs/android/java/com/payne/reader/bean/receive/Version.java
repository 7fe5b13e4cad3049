// Stand-in for the firmware version reply of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.receive;

public class Version {
	private final String version;

	public Version(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
