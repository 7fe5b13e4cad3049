// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the states of a frame source.
package com.belritra.datacapture.core.source;

public enum FrameSourceState {
	ON, OFF
}
