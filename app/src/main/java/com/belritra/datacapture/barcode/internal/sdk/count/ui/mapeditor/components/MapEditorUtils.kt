/*
 * Shared helpers for shortening labels from the front and for choosing a contrasting element
 * colour from a background's luma.
 */
package com.belritra.datacapture.barcode.internal.sdk.count.ui.mapeditor.components

import android.graphics.Color
import androidx.annotation.ColorInt

internal object MapEditorUtils {

    /**
     * Example: "  ABCDEFG " with charCount 4 returns "••DEFG"; text that fits comes back as given,
     * untrimmed.
     */
    fun ellipsizeTextIfTooLong(text: String, charCount: Int): String {
        val trimmedText = text.trim()

        return if (trimmedText.length > charCount) {
            "••" + trimmedText.takeLast(charCount).trim()
        } else {
            text
        }
    }

    fun uiElementColorOnBackground(@ColorInt backgroundColor: Int): Int {
        val threshold = 0.5

        // Rec. 601 luma weights; dividing by 255 maps it to 0..1, so pure blue gives 0.114 and
        // takes the first colour.
        val y = 0.299 * Color.red(backgroundColor) +
            0.587 * Color.green(backgroundColor) +
            0.114 * Color.blue(backgroundColor)

        val brightness = y / 255

        return if (brightness < threshold) {
            0xFFE1E7ED.toInt()
        } else {
            0xFF191028.toInt()
        }
    }
}
