// Stand-in for the camera barcode SDK (com.belritra, not served): the highlight drawn over a tracked item.
package com.belritra.datacapture.barcode.internal.module.ui.augmentations.highlights;

import android.view.View;

public class Highlight {
	private final View view;

	public Highlight(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
