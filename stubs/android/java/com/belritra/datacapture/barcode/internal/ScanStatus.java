// Stand-in for the camera barcode SDK (com.belritra, not served): whether a counted barcode was scanned or filtered out.
package com.belritra.datacapture.barcode.internal;

public enum ScanStatus {
	SCANNED, FILTERED
}
