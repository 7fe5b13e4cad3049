// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the overlay that marks tracked barcodes on the preview; with no frames it draws nothing.
package com.belritra.datacapture.barcode.batch.ui.overlay;

import com.belritra.datacapture.barcode.batch.capture.BarcodeBatch;
import com.belritra.datacapture.core.ui.DataCaptureView;

public class BarcodeBatchBasicOverlay {
	private final BarcodeBatchBasicOverlayStyle style;

	private BarcodeBatchBasicOverlay(BarcodeBatchBasicOverlayStyle style) {
		this.style = style;
	}

	public static BarcodeBatchBasicOverlay newInstance(BarcodeBatch batch, DataCaptureView view, BarcodeBatchBasicOverlayStyle style) {
		return new BarcodeBatchBasicOverlay(style);
	}
}
