// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): a camera frame handed to the capture modes.
package com.belritra.datacapture.core.data;

public interface FrameData {
}
