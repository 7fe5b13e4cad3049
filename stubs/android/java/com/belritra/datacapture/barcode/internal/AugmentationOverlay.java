// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): the view that holds the augmentations over the camera preview and reports taps.
package com.belritra.datacapture.barcode.internal;

import android.content.Context;
import android.widget.FrameLayout;

public class AugmentationOverlay extends FrameLayout {
	final HighlightTapListener highlightTapListener;
	final AnnotationTapListener annotationTapListener;

	public AugmentationOverlay(Context context, HighlightTapListener highlightTapListener,
			AnnotationTapListener annotationTapListener, OverlayTapListener overlayTapListener) {
		super(context);
		this.highlightTapListener = highlightTapListener;
		this.annotationTapListener = annotationTapListener;
		setOnClickListener(v -> overlayTapListener.onTap());
	}
}
