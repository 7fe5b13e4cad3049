/*
 * Draws a circular progress ring: a faint full-circle track under a white arc. The arc either
 * shows a fraction measured from the top or, while spinning, a short segment that rotates around
 * the ring. updateProgress switches to the thin stroke, stops any spin and sets the fraction,
 * while startSpinning switches to the thick stroke and starts the endless spin. Both rebuild the
 * arc bounds only when the stroke width changes, and onSizeChanged rebuilds them on resize, so the
 * track and arcs stay inside the view.
 */
package com.belritra.datacapture.barcode.internal

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : View(context, attrs, defStyle) {
    private val minStrokeWidth = 3f.pxFromDp()
    private val maxStrokeWidth = 8f.pxFromDp()

    private val trackPath = Path()
    private val trackPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.argb(77, 255, 255, 255)
        isAntiAlias = true
    }

    private val progressPath = Path()
    private val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
        isAntiAlias = true
    }

    /**
     * Fraction of the ring to show, expected between 0 and 1; a value of 0.5 sweeps 179.5 degrees
     * clockwise from the top.
     */
    var progress = 0f
        private set

    private val arcBounds = RectF()

    private val progressAnimator = ValueAnimator.ofInt(0, 359).apply {
        duration = 500
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            progress = animation.animatedValue as Int / 359f
            progressPath.reset()
            progressPath.arcTo(arcBounds, -90f, progress * 359f)
            invalidate()
        }
    }

    /**
     * Each second the start angle moves from -90 to 269 degrees, and a 30-degree segment is drawn
     * from there; this repeats until the animator is cancelled.
     */
    private val spinAnimator = ValueAnimator.ofInt(0, 359).apply {
        duration = 1000
        interpolator = LinearInterpolator()
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { animation ->
            progressPath.reset()
            progressPath.arcTo(arcBounds, animation.animatedValue as Int - 90f, 30f)
            invalidate()
        }
    }

    fun updateProgress(progress: Float) {
        spinAnimator.cancel()
        // The bounds depend on the stroke width, so they are rebuilt only when the width really
        // changes, such as on the first call or right after a spin.
        val needsLayout = progressPaint.strokeWidth != minStrokeWidth ||
                          trackPaint.strokeWidth != minStrokeWidth
        if (needsLayout) {
            progressPaint.strokeWidth = minStrokeWidth
            trackPaint.strokeWidth = minStrokeWidth
            // Rearrange our stroke bounds
            val length = width
            // Insetting by half the stroke keeps the round-capped line inside the view: with a
            // view 100 px wide and a 6 px stroke, the box runs from 3 to 97. Only the width is
            // read, so the box is square whatever the height.
            arcBounds.run {
                left = progressPaint.strokeWidth / 2
                top = left
                bottom = length - left
                right = length - left
            }
            trackPath.reset()
            trackPath.arcTo(arcBounds, -90f, 359f)
        }
        this.progress = progress
        progressPath.reset()
        progressPath.arcTo(arcBounds, -90f, this.progress * 359f)
        invalidate()
    }

    /**
     * The track is drawn first so that the progress arc paints over it.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(trackPath, trackPaint)
        canvas.drawPath(progressPath, progressPaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Continues a spin that was paused when the view left its window.
        spinAnimator.resume()
    }

    override fun onDetachedFromWindow() {
        spinAnimator.pause()
        super.onDetachedFromWindow()
    }

    /**
     * Uses whatever stroke width is current, so a resize keeps the thin or thick inset already
     * chosen.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        // Make an arc that goes all around the circle from the top
        arcBounds.run {
            left = progressPaint.strokeWidth / 2
            top = left
            bottom = width - left
            right = width - left
        }
        trackPath.reset()
        trackPath.arcTo(arcBounds, -90f, 359f)
    }

    companion object {
        /**
         * Switches to the thick stroke before starting the spin. Only updateProgress stops it; it
         * pauses while the view is detached from its window.
         */
        internal fun startSpinning(view: CircularProgressView) {
            val needsLayout = view.progressPaint.strokeWidth != view.maxStrokeWidth ||
                              view.trackPaint.strokeWidth != view.maxStrokeWidth
            if (needsLayout) {
                view.progressPaint.strokeWidth = view.maxStrokeWidth
                view.trackPaint.strokeWidth = view.maxStrokeWidth
                // Rearrange our stroke bounds
                val length = view.width
                view.arcBounds.run {
                    left = view.progressPaint.strokeWidth / 2
                    top = left
                    bottom = length - left
                    right = length - left
                }
                view.trackPath.reset()
                view.trackPath.arcTo(view.arcBounds, -90f, 359f)
            }
            view.spinAnimator.start()
        }
    }
}
