// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the listener of a batch mode.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.core.data.FrameData;

public interface BarcodeBatchListener {
	void onObservationStarted(BarcodeBatch barcodeBatch);

	void onObservationStopped(BarcodeBatch barcodeBatch);

	void onSessionUpdated(BarcodeBatch barcodeBatch, BarcodeBatchSession session, FrameData data);
}
