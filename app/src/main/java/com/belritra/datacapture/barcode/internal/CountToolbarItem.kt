/*
 * A toolbar entry made of an icon and a title. When selected it shows one text in a highlight
 * colour; when not selected it shows another text in white. Setting selected or either text
 * changes nothing on screen until updateAppearance is called.
 */
package com.belritra.datacapture.barcode.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.R

@SuppressLint("ViewConstructor")
internal class CountToolbarItem(context: Context) : LinearLayout(context) {
    private val icon: ImageView
    private val title: TextView

    var selectedText = ""
    var unselectedText = ""
    /**
     * Exposed as a plain field, so Java callers read and write it directly without accessors.
     */
    @JvmField
    var selected = false

    init {
        val root = inflate(context, R.layout.sc_barcode_count_toolbar_item, this)
        icon = root.findViewById(R.id.icon)
        title = root.findViewById(R.id.title)
    }

    fun updateAppearance() {
        if (selected) {
            // Setting isSelected also lets a state-list drawable on the icon switch to its
            // selected state.
            icon.isSelected = true
            icon.setColorFilter(HIGHLIGHT_COLOR)
            title.setTextColor(HIGHLIGHT_COLOR)
            title.text = selectedText
        } else {
            icon.isSelected = false
            icon.setColorFilter(DEFAULT_COLOR)
            title.setTextColor(DEFAULT_COLOR)
            title.text = unselectedText
        }
    }

    companion object {
        private val HIGHLIGHT_COLOR: Int = Color.parseColor("#FBC02C")
        private val DEFAULT_COLOR: Int = Color.parseColor("#FFFFFF")
    }
}
