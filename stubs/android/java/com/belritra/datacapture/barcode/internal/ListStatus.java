// Stand-in for the camera barcode SDK (com.belritra, not served): whether a count compares barcodes with a list.
package com.belritra.datacapture.barcode.internal;

public enum ListStatus {
	UNKNOWN, NOT_APPLICABLE, LIST_SCANNING
}
