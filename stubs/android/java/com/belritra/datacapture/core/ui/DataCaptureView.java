// Stand-in for the camera barcode SDK (com.belritra.datacapture, not served): the camera preview; it shows the context's licence error where a preview would be.
package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.datacapture.core.capture.DataCaptureContext;

public class DataCaptureView extends FrameLayout {
	private DataCaptureView(Context context) {
		super(context);
	}

	public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
		DataCaptureView view = new DataCaptureView(context);
		view.setBackgroundColor(Color.BLACK);
		if (dataCaptureContext.getLicenceError() != null) {
			TextView message = new TextView(context);
			message.setTextColor(Color.WHITE);
			message.setText(dataCaptureContext.getLicenceError());
			view.addView(message);
		}
		return view;
	}
}
