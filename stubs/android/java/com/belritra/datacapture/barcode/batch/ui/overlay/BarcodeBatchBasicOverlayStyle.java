// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the looks of the batch overlay.
package com.belritra.datacapture.barcode.batch.ui.overlay;

public enum BarcodeBatchBasicOverlayStyle {
	FRAME, DOT
}
