// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): hands a tap on a highlight to the manager.
package com.belritra.datacapture.barcode.internal;

public class HighlightTapListener {
	private final HighlightAugmentationManager manager;

	public HighlightTapListener(HighlightAugmentationManager manager) {
		this.manager = manager;
	}

	public void onTap(Object item, Object view) {
		manager.getOnHighlightTap().invoke(item, view);
	}
}
