// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the camera's settings.
package com.belritra.datacapture.core.source;

public class CameraSettings {
	VideoResolution preferredResolution = VideoResolution.HD;

	public void setPreferredResolution(VideoResolution resolution) {
		preferredResolution = resolution;
	}
}
