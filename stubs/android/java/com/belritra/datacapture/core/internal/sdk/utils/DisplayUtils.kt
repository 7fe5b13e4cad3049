// Stand-in for the camera barcode SDK (com.belritra, not served): conversion of density-independent pixels.
package com.belritra.datacapture.core.internal.sdk.utils

import android.content.Context
import android.content.res.Resources

/** Pixels of this many dp on the system's display. */
fun Float.pxFromDp(): Float = this * Resources.getSystem().displayMetrics.density

fun Float.pxFromDp(context: Context): Float = this * context.resources.displayMetrics.density

fun Int.pxFromDp(context: Context): Int = Math.round(this * context.resources.displayMetrics.density)
