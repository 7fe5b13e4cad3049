// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): maps the frame's coordinates to the overlay's.
package com.belritra.datacapture.barcode.internal;

public class QuadrilateralMapper {
	final AugmentationOverlay overlay;

	public QuadrilateralMapper(AugmentationOverlay overlay) {
		this.overlay = overlay;
	}
}
