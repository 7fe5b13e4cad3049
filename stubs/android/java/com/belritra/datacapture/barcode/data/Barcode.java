// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): a recognized barcode.
package com.belritra.datacapture.barcode.data;

public class Barcode {
	private final Symbology symbology;
	private final String data;

	public Barcode(Symbology symbology, String data) {
		this.symbology = symbology;
		this.data = data;
	}

	public Symbology getSymbology() {
		return symbology;
	}

	public String getData() {
		return data;
	}
}
