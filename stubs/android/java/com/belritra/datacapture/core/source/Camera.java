// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the device camera; the host has none, so it switches states but yields no frames.
package com.belritra.datacapture.core.source;

public class Camera implements FrameSource {
	private final CameraSettings settings;
	private FrameSourceState state = FrameSourceState.OFF;

	private Camera(CameraSettings settings) {
		this.settings = settings;
	}

	public static Camera getDefaultCamera(CameraSettings settings) {
		return new Camera(settings);
	}

	/** whenDone, if given, runs once the camera is in the state. */
	public void switchToDesiredState(FrameSourceState desired, Runnable whenDone) {
		state = desired;
		if (whenDone != null) {
			whenDone.run();
		}
	}
}
