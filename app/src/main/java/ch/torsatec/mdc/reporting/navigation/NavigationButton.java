package ch.torsatec.mdc.reporting.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ch.torsatec.mdc.reporting.R;

public final class NavigationButton {
    private NavigationButton() {
    }

    /**
     * Picks the coordinate variant when coordinates exist. mutate() keeps state changes from
     * reaching other users of the same drawable.
     */
    public static Drawable drawable(Context context, boolean hasCoordinates) {
        @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = ContextCompat.getDrawable(context, hasCoordinates
                        ? R.drawable.btn_navi_coordinates
                        : R.drawable.btn_navi)
                .mutate();
        return drawable;
    }
}
