// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the barcode symbologies.
package com.belritra.datacapture.barcode.data;

public enum Symbology {
	EAN13_UPCA, EAN8, UPCE, CODE39, CODE128, INTERLEAVED_TWO_OF_FIVE, QR, DATA_MATRIX, PDF417
}
