// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the barcodes tracked in the latest frame of a batch mode.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode;

import java.util.Map;

public class BarcodeBatchSession {
	private final Map<Integer, TrackedBarcode> trackedBarcodes;

	public BarcodeBatchSession(Map<Integer, TrackedBarcode> trackedBarcodes) {
		this.trackedBarcodes = trackedBarcodes;
	}

	public Map<Integer, TrackedBarcode> getTrackedBarcodes() {
		return trackedBarcodes;
	}
}
