// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): asks the app for a tracked item's highlight and annotation.
package com.belritra.datacapture.barcode.internal;

import android.content.Context;

import kotlin.jvm.functions.Function2;

public class AugmentationDataFactory {
	private final Context context;
	private final Function2<Object, Object, Object> highlightRequestor;

	public AugmentationDataFactory(Context context, Function2<Object, Object, Object> highlightRequestor,
			Function2<Object, Object, Object> annotationRequestor, QuadrilateralMapper mapper,
			ViewPool highlightViewPool, ViewPool annotationViewPool) {
		this.context = context;
		this.highlightRequestor = highlightRequestor;
	}

	/** The augmentation of a tracked item, with the highlight that the app gives for it. */
	AugmentationController.Augmentation create(Object trackedItem) {
		return new AugmentationController.Augmentation(
				new AugmentationController.HighlightAugmentation(highlightRequestor.invoke(context, trackedItem)));
	}
}
