/*
 * Draws a dashed black outline of a rounded rectangle with a shallow trapezoid notch centred on
 * its top edge, sized to the drawable's bounds. The outline is built once per bounds change into a
 * single reused Path in onBoundsChange, and draw only strokes that cached path. All dimensions are
 * fixed dp values converted to pixels once, at construction. Alpha and colour filters are not
 * applied, and the drawable reports itself as translucent because only the dashed stroke is
 * painted.
 */
package com.belritra.datacapture.barcode.internal.sdk.count.ui.mapeditor.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class BinDrawable(context: Context) : Drawable() {

    private val strokeWidth = 1f.pxFromDp(context)
    /**
     * Reducing the radius by half the stroke makes the outer edge of the stroke round at 16dp,
     * because the rectangle below is inset by half a stroke.
     */
    private val cornerRadius = 16f.pxFromDp(context) - strokeWidth / 2
    private val notchSlope = 4f.pxFromDp(context)
    private val notchWidth = 80f.pxFromDp(context)
    private val notchHeight = 20f.pxFromDp(context)

    private val paint = Paint().apply {
        color = Color.BLACK
        strokeWidth = this@BinDrawable.strokeWidth
        style = Paint.Style.STROKE
        // Inside apply, strokeWidth resolves to the paint's own width, set just above, so dashes
        // and gaps are each two stroke widths long.
        pathEffect = DashPathEffect(floatArrayOf(strokeWidth * 2, strokeWidth * 2), 0f)
    }
    private val path = Path()

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun onBoundsChange(bounds: Rect) {
        val drawableWith = bounds.width()
        val drawableHeight = bounds.height()

        // rewind clears the previous outline so shapes from earlier bounds do not pile up.
        path.rewind()

        val halfStrokeWidth = strokeWidth / 2

        // Insetting by half the stroke keeps the whole stroke inside the bounds.
        path.addRoundRect(
            halfStrokeWidth,
            halfStrokeWidth,
            drawableWith - halfStrokeWidth,
            drawableHeight - halfStrokeWidth,
            floatArrayOf(
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
            ),
            Path.Direction.CW
        )

        // Worked example at density 1 with a 200px width: notchLeft is (200 - 80) / 2 = 60, so the
        // notch runs 56,1 → 60,20 → 140,20 → 144,1.
        val notchLeft = (drawableWith - notchWidth) / 2

        path.moveTo(notchLeft - notchSlope, strokeWidth) // first notch point
        path.lineTo(notchLeft, notchHeight)
        path.lineTo(notchLeft + notchWidth, notchHeight)
        path.lineTo(notchLeft + notchWidth + notchSlope, strokeWidth) // last notch point
    }

    override fun setAlpha(alpha: Int) {
        // no-op
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // no-op
    }

    /**
     * TRANSLUCENT because only the dashed outline is painted and every other pixel is left
     * untouched.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
