// Stand-in for the camera barcode SDK (com.belritra, not served): the count overlay, which tells its listener of taps on barcodes by their status.
package com.belritra.datacapture.barcode.count.ui.overlay;

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode;

public class BarcodeCountBasicOverlay {
	public interface Listener {
		void onTap(String kind, TrackedBarcode barcode);
	}

	private final Listener listener;

	public BarcodeCountBasicOverlay(Listener listener) {
		this.listener = listener;
	}

	public void didTapScannedBarcode(TrackedBarcode barcode) {
		listener.onTap("scanned", barcode);
	}

	public void didTapAcceptedBarcode(TrackedBarcode barcode) {
		listener.onTap("accepted", barcode);
	}

	public void didTapRejectedBarcode(TrackedBarcode barcode) {
		listener.onTap("rejected", barcode);
	}

	public void didTapNotInListBarcode(TrackedBarcode barcode) {
		listener.onTap("notInList", barcode);
	}

	public void didTapFilteredBarcode(TrackedBarcode barcode) {
		listener.onTap("filtered", barcode);
	}
}
