// Stand-in for a tag reported by the UHF reader SDK's inventory (com.payne.reader, not served).
package com.payne.reader.bean.receive;

public class InventoryTag {
	private final String epc;

	/** epc as hex bytes separated by spaces, e.g. "E2 00 34 12". */
	public InventoryTag(String epc) {
		this.epc = epc;
	}

	public String getEpc() {
		return epc;
	}
}
