/*
 * Pads a view by the system bar insets on Android 11 and newer, adding them to the view's own
 * padding each time insets are applied.
 */
package ch.torsatec.mdc.common;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class InsetsHelper {
	
	public static void handleInsets(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// Returning CONSUMED stops the insets from being passed on to child views.
			view.setOnApplyWindowInsetsListener((v, insets) -> { 
				Insets in = insets.getInsets(WindowInsets.Type.systemBars());
				
				// remember the original paddings once, so insets are not added repeatedly
				if (view.getTag(R.id.insetsHelper) == null) {
					view.setTag(R.id.insetsHelper, new Paddings(
							view.getPaddingLeft(), view.getPaddingTop(),
							view.getPaddingRight(), view.getPaddingBottom()));
				}
				
				Paddings p = (Paddings) view.getTag(R.id.insetsHelper);
				view.setPadding(p.left + in.left, p.top + in.top, p.right + in.right, p.bottom + in.bottom);
				
				return WindowInsets.CONSUMED;
			});
		}
	}
	
	/**
	 * Immutable four-sided padding values, kept in the view's tag to hold the padding the view had
	 * before any insets.
	 */
	static class Paddings {
		final int left;
		final int top;
		final int right;
		final int bottom;
		
		Paddings(int l, int t, int r, int b) {
			this.left = l;
			this.top = t;
			this.right = r;
			this.bottom = b;
		}
		
		/**
		 * Copies the insets on API 29 and newer; below that it returns zero padding on all sides.
		 */
		static Paddings of(Insets insets) {
			if (Build.VERSION.SDK_INT >= 29) return new Paddings(insets.left, insets.top, insets.right, insets.bottom);
			else return new Paddings(0, 0, 0, 0);
		}
		
		Paddings add(Paddings p) {
			return new Paddings(
					this.left + p.left,
					this.top + p.top,
					this.right + p.right,
					this.bottom + p.bottom);
		}
	}

}
