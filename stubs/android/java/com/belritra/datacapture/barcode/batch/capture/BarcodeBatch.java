// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the batch mode, tracking many barcodes at once; it gets frames only from a licensed context.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.capture.DataCaptureMode;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.VideoResolution;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeBatch implements DataCaptureMode {
	private final BarcodeBatchSettings settings;
	private final List<BarcodeBatchListener> listeners = new CopyOnWriteArrayList<>();
	private boolean enabled = true;

	private BarcodeBatch(BarcodeBatchSettings settings) {
		this.settings = settings;
	}

	public static CameraSettings createRecommendedCameraSettings() {
		CameraSettings settings = new CameraSettings();
		settings.setPreferredResolution(VideoResolution.HD);
		return settings;
	}

	public static BarcodeBatch forDataCaptureContext(DataCaptureContext context, BarcodeBatchSettings settings) {
		BarcodeBatch batch = new BarcodeBatch(settings);
		context.addMode(batch);
		return batch;
	}

	/** Listeners hear of observation start and stop at once and of each session update. */
	public void addListener(BarcodeBatchListener listener) {
		listeners.add(listener);
		if (enabled) {
			listener.onObservationStarted(this);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			for (BarcodeBatchListener l : listeners) {
				if (enabled) {
					l.onObservationStarted(this);
				} else {
					l.onObservationStopped(this);
				}
			}
		}
	}
}
