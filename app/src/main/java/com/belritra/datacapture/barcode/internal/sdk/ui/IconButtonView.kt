/*
 * A clickable composite button that stacks a fixed-size icon, an optional caption below it and a
 * count badge at the icon's top end inside a RelativeLayout. The three child views are built in
 * property initializers before init runs; init adds them, reads XML attributes and then applies
 * the current style. Style changes go through applyStyle, which sets the icon background, icon
 * tint and caption colour together. The badge and caption show or hide themselves from badgeCount
 * and setText, and enabled state is pushed to the icon and caption so their state-based colours
 * follow it.
 */
package com.belritra.datacapture.barcode.internal.sdk.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import kotlin.math.pow

class IconButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * value is the integer stored in the iconButtonStyle XML attribute.
     */
    enum class Style(val value: Int) {

        LIGHT(0),
        DARK(1),
        DARK_SEMI_TRANSPARENT(2),
        GREY(3),
        TRANSLUCENT(4);

        companion object {
            /**
             * Unknown values fall back to LIGHT, so fromValue(7) yields LIGHT.
             */
            fun fromValue(value: Int) =
                entries.find { it.value == value } ?: LIGHT
        }
    }

    /**
     * The initializer does not run the setter, so init calls applyStyle itself for the default.
     */
    var style: Style = Style.LIGHT
        set(value) {
            field = value
            applyStyle(value)
        }

    /**
     * Receives the same attrs and defStyle as this view, so they are also parsed by the ImageView;
     * the generated id lets the other children position against it.
     */
    internal val imageView = ImageView(context, attrs, defStyle).apply {
        layoutParams = RelativeLayout.LayoutParams(BUTTON_SIZE_DP.pxFromDp(context), BUTTON_SIZE_DP.pxFromDp(context))
            .apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        scaleType = ImageView.ScaleType.CENTER
        id = RelativeLayout.generateViewId()
    }

    /**
     * Must be declared after imageView because its layout rules read imageView.id; it stays hidden
     * until setText gets non-blank text.
     */
    internal val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(resources.getColorStateList(R.color.sc_icon_button_text, context.theme))
        gravity = Gravity.CENTER
        maxWidth = 60.pxFromDp(context)
        maxLines = 2
        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        ellipsize = ELLIPSIZE_AT

        visibility = View.GONE

        layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.BELOW, imageView.id)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
    }

    internal val badgeView = TextView(context).apply {
        background = resources.getDrawable(R.drawable.sc_icon_button_badge, context.theme)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER

        val padding = ICON_BUTTON_BADGE_PADDING.pxFromDp(context)
        setPadding(
            padding,
            padding,
            padding,
            padding
        )

        layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.END_OF, imageView.id)
            addRule(RelativeLayout.ALIGN_TOP, imageView.id)
        }

        visibility = View.GONE
    }

    /**
     * Repeated values are ignored; positive counts show the badge, and zero or negative counts
     * clear and hide it.
     */
    var badgeCount: Int = 0
        set(newCount) {
            if (field != newCount) {
                field = newCount
                if (newCount > 0) {
                    badgeView.visibility = View.VISIBLE

                    val text = newCount.toString()

                    val maxChars = 3

                    if (text.length > maxChars) {
                        // 10^3 - 1 = 999, so a count such as 1500 (four characters) is shown
                        // through the string resource formatted with 999.
                        val max = (10.0.pow(maxChars).toInt() - 1)
                        badgeView.text = resources.getString(R.string.sc_button_list_badge_max, max)
                    } else {
                        badgeView.text = text
                    }

                    // The negative start margin pulls the badge back over the icon's corner,
                    // overlapping more as it widens; 1500 gets -14dp and a 38dp width.
                    val badgeMargin = when (text.length) {
                        1 -> -8
                        2 -> -10
                        3 -> -12
                        else -> -14
                    }

                    val badgeWidth = when (text.length) {
                        1 -> 18
                        2 -> 20
                        3 -> 27
                        else -> 38
                    }

                    // Fresh params replace the old ones, so both positioning rules must be added
                    // again.
                    val params = RelativeLayout.LayoutParams(
                        badgeWidth.pxFromDp(context),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        marginStart = badgeMargin.pxFromDp(context)
                        addRule(RelativeLayout.END_OF, imageView.id)
                        addRule(RelativeLayout.ALIGN_TOP, imageView.id)
                    }

                    badgeView.layoutParams = params
                } else {
                    badgeView.text = null
                    badgeView.visibility = View.GONE
                }
            }
        }

    init {
        isClickable = true
        isFocusable = true
        // With clipping off, the badge overlapping the icon's edge is not cut off.
        clipChildren = false

        addView(imageView)
        addView(textView)
        addView(badgeView)
        // Sets the default two-line, end-ellipsized, 60dp-wide caption.
        forceSingleLine(false)

        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.IconButtonView)
            try {
                // A resource id of 0 means the attribute was absent, so the icon is left unset.
                attributes.getResourceId(R.styleable.IconButtonView_iconResId, 0)
                    .takeIf { it != 0 }
                    ?.let { iconResId = it }

                attributes.getString(R.styleable.IconButtonView_android_text)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { setText(it) }

                // Assigning through the setters shows the badge and applies the style immediately.
                badgeCount = attributes.getInt(R.styleable.IconButtonView_badgeCount, 0)
                val valueStyle = attributes.getInt(R.styleable.IconButtonView_iconButtonStyle, 0)
                style = Style.fromValue(valueStyle)
            } finally {
                // Recycled in finally so the TypedArray is released even if reading throws.
                attributes.recycle()
            }
        }
        // Covers construction without XML attributes, where the style setter never runs.
        applyStyle(style)
    }

    private fun applyStyle(style: Style) {
        when (style) {
            Style.LIGHT -> imageView.setBackgroundResource(R.drawable.sc_icon_button_background_light)
            Style.DARK_SEMI_TRANSPARENT -> imageView.setBackgroundResource(R.drawable.sc_icon_button_background_semi_transparent)
            Style.DARK -> imageView.setBackgroundResource(R.drawable.sc_icon_button_background_dark)
            Style.GREY -> imageView.setBackgroundResource(R.drawable.sc_icon_button_background_grey)
            Style.TRANSLUCENT -> imageView.setBackgroundResource(R.drawable.sc_icon_button_background_translucent)
        }

        // The first state set matches a disabled view and the empty set matches every other state;
        // first match wins, so this order is required.
        val colorStateList: ColorStateList = when (style) {
            Style.LIGHT -> {
                ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(-2130706433, -15591911)
                )
            }

            Style.DARK_SEMI_TRANSPARENT,
            Style.DARK -> {
                ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(-2130706433, -1)
                )
            }

            Style.GREY -> {
                ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(-6906460, -11380127)
                )
            }

            Style.TRANSLUCENT -> {
                resources.getColorStateList(R.color.sc_icon_button_icon_translucent, context.theme)
            }
        }

        imageView.imageTintList = colorStateList

        // Only GREY uses a different caption colour resource.
        val colorId = when (style) {
            Style.LIGHT -> R.color.sc_icon_button_text
            Style.DARK_SEMI_TRANSPARENT -> R.color.sc_icon_button_text
            Style.DARK -> R.color.sc_icon_button_text
            Style.TRANSLUCENT -> R.color.sc_icon_button_text
            Style.GREY -> R.color.sc_icon_button_text_grey
        }

        textView.setTextColor(resources.getColorStateList(colorId, context.theme))
    }

    /**
     * true gives one unlimited-width line with no ellipsis; false gives up to two lines,
     * ellipsized at the end, at most 60dp wide.
     */
    fun forceSingleLine(force: Boolean) {
        val ellipsizeMode = if (force) null else ELLIPSIZE_AT
        textView.setSingleLine(force)
        // The two-line cap is set again here after setSingleLine.
        if (!force) textView.maxLines = 2
        textView.ellipsize = ellipsizeMode
        textView.maxWidth = if (force) Int.MAX_VALUE else 60.pxFromDp(context)
    }

    /**
     * Both minimums report 48dp, larger than the 40dp icon, regardless of any background.
     */
    override fun getSuggestedMinimumHeight(): Int = minimumHeight
    override fun getMinimumHeight() = ICON_BUTTON_MIN_SIZE.pxFromDp(context)

    override fun getSuggestedMinimumWidth(): Int = minimumWidth
    override fun getMinimumWidth() = ICON_BUTTON_MIN_SIZE.pxFromDp(context)

    // The icon resource is not stored; reading it always yields 0.
    var iconResId: Int
        get() = 0
        set(value) {
            imageView.setImageResource(value)
        }

    val text: String
        get() = textView.text.toString()

    /**
     * Blank text is still stored, but the caption is made GONE so it takes no space below the
     * icon.
     */
    fun setText(value: String) {
        textView.text = value
        textView.visibility = if (value.isNotBlank()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Forwarded to the icon and caption so their disabled colour states take effect; the badge is
     * not changed.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        imageView.isEnabled = enabled
        textView.isEnabled = enabled
    }

    companion object {
        /**
         * Public icon size in dp, used for the image's width and height.
         */
        const val BUTTON_SIZE_DP = 40

        private const val ICON_BUTTON_MIN_SIZE = 48

        private const val ICON_BUTTON_BADGE_PADDING = 1

        private val ELLIPSIZE_AT: TextUtils.TruncateAt = TextUtils.TruncateAt.END
    }
}
