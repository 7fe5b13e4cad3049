// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): a source of camera frames.
package com.belritra.datacapture.core.source;

public interface FrameSource {
}
