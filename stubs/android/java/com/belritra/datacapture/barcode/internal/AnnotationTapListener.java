// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): hands a tap on a annotation to the manager.
package com.belritra.datacapture.barcode.internal;

public class AnnotationTapListener {
	private final HighlightAugmentationManager manager;

	public AnnotationTapListener(HighlightAugmentationManager manager) {
		this.manager = manager;
	}

	public void onTap(Object item, Object view) {
		manager.getOnAnnotationOrElementTap().invoke(item, view);
	}
}
