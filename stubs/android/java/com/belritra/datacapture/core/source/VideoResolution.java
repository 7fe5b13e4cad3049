// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the preview resolutions.
package com.belritra.datacapture.core.source;

public enum VideoResolution {
	HD, FULL_HD
}
