// Stand-in for a failed command's reply of the UHF reader SDK (com.payne.reader, not served).
package com.payne.reader.bean.receive;

public class Failure {
	private final String reason;

	public Failure(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "Failure: " + reason;
	}
}
