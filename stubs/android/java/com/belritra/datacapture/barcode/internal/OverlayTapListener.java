// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): hands a tap on the overlay outside any augmentation to the manager.
package com.belritra.datacapture.barcode.internal;

public class OverlayTapListener {
	private final HighlightAugmentationManager manager;

	public OverlayTapListener(HighlightAugmentationManager manager) {
		this.manager = manager;
	}

	public void onTap() {
		manager.getOnOverlayTap().invoke();
	}
}
