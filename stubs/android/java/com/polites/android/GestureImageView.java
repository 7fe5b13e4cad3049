package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the pinch-zoom image view library (not served): a plain ImageView that shows the
 * picture it is given, without gestures.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
