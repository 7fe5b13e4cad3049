// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): a barcode tracked across frames.
package com.belritra.datacapture.barcode.batch.data;

import com.belritra.datacapture.barcode.data.Barcode;

public class TrackedBarcode {
	private final Barcode barcode;

	public TrackedBarcode(Barcode barcode) {
		this.barcode = barcode;
	}

	public Barcode getBarcode() {
		return barcode;
	}
}
