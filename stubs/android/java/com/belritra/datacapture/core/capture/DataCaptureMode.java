// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): a capture mode joined to a context.
package com.belritra.datacapture.core.capture;

public interface DataCaptureMode {
	void setEnabled(boolean enabled);
}
