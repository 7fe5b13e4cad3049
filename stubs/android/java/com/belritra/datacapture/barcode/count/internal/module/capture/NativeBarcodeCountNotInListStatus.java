// Stand-in for the camera barcode SDK (com.belritra, not served): what the user decided about a barcode not in the count list.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public enum NativeBarcodeCountNotInListStatus {
	NONE, ACCEPTED, REJECTED
}
