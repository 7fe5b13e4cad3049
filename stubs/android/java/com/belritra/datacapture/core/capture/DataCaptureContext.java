// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the context that checks the licence key and joins the frame source with the capture modes.
package com.belritra.datacapture.core.capture;

import android.util.Log;

import com.belritra.datacapture.core.source.FrameSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCaptureContext {
	private static final String TAG = "DataCaptureContext";
	private final String licenceError;
	private final List<DataCaptureMode> modes = new CopyOnWriteArrayList<>();
	private FrameSource frameSource;

	private DataCaptureContext(String licenceError) {
		this.licenceError = licenceError;
	}

	/**
	 * The maker's keys can't be verified here, so every key is refused, as the SDK refuses an
	 * invalid one: the context is made, but no frame reaches its modes.
	 */
	public static DataCaptureContext forLicenseKey(String licenseKey) {
		String error = "licence key refused: " + licenseKey;
		Log.e(TAG, error);
		return new DataCaptureContext(error);
	}

	/** Null while the licence is valid, else why the context processes no frames. */
	public String getLicenceError() {
		return licenceError;
	}

	public void setFrameSource(FrameSource source) {
		frameSource = source;
	}

	public void addMode(DataCaptureMode mode) {
		modes.add(mode);
	}

	public void removeMode(DataCaptureMode mode) {
		modes.remove(mode);
	}
}
