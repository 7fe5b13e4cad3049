// Stand-in for the camera barcode SDK's augmentation renderer (com.belritra, not served): a pool that keeps released views for reuse.
package com.belritra.datacapture.barcode.internal;

import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

public class ReusableViewPool implements ViewPool {
	final Deque<View> free = new ArrayDeque<>();

	public void clear() {
		free.clear();
	}
}
