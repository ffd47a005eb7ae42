/*
 * Shows an icon, a title and a description in a FrameLayout, all three tinted with one color, with
 * an optional background color. The init block inflates the layout before anything else, so the
 * lazy child lookups find their views. XML attributes are then applied in order: inf_type picks a
 * foreground and background pair from the companion arrays, inf_color (when present) replaces that
 * foreground tint, and then the title and description are set. A null title or description hides
 * that text view instead of showing empty text.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class MibevelInformationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * These lazy lookups resolve on first use, which must come after the inflate in init; the !!
     * throws if the layout lacks the id.
     */
    private val icon by lazy { findViewById<MibevelImageView>(R.id.widget_information_icon)!! }
    private val title by lazy { findViewById<MibevelTextView>(R.id.widget_information_title)!! }
    private val description by lazy { findViewById<MibevelTextView>(R.id.widget_information_description)!! }

    init {

        View.inflate(context, R.layout.widget_mibevel_information, this)

        if (attrs != null) {

            val typedArray = context
                    .theme
                    .obtainStyledAttributes(attrs, R.styleable.MibevelInformationView, 0, 0)

            try {

                if (typedArray.hasValue(R.styleable.MibevelInformationView_inf_type)) {
                    // The type value indexes both arrays directly, so it must be 0 to 3; for
                    // example 2 selects the warning foreground together with the warning
                    // background.
                    typedArray.getInt(R.styleable.MibevelInformationView_inf_type, 0)
                        .also {
                            setColor(UIColor.CUSTOM, ContextCompat.getColor(context, DEFAULT_FOREGROUND[it]))
                            setBackgroundColor(ContextCompat.getColor(context, DEFAULT_BACKGROUND[it]))
                        }
                }

                // Runs after inf_type, so an explicit inf_color replaces the type's foreground
                // tint but keeps its background; inf_custom_color falls back to black.
                if (typedArray.hasValue(R.styleable.MibevelInformationView_inf_color)) {
                    setColor(
                            typedArray.getInt(R.styleable.MibevelInformationView_inf_color, UIColor.CUSTOM),
                            typedArray.getInt(R.styleable.MibevelInformationView_inf_custom_color, Color.BLACK)
                    )
                }

                // getString returns null when the attribute is absent, which makes setTitle and
                // setDescription hide the matching view.
                setTitle(typedArray.getString(R.styleable.MibevelInformationView_inf_title))
                setDescription(typedArray.getString(R.styleable.MibevelInformationView_inf_description))

            } finally {
                // Recycling in finally releases the TypedArray even when one of the reads above
                // throws.
                typedArray.recycle()
            }
        }
    }

    /**
     * Forwards the same color id and optional custom color to all three children so they always
     * share one tint.
     */
    @JvmOverloads
    fun setColor(
            colorId: Int,
            @ColorInt customColor: Int? = null
    ) {
        icon.setColor(colorId, customColor)
        title.setColor(colorId, customColor)
        description.setColor(colorId, customColor)
    }

    fun setTitle(message: CharSequence?) {
        if (message == null) {
            title.gone()
            return
        }
        title.visible()
        title.text = message
    }

    fun setDescription(message: CharSequence?) {
        if (message == null) {
            description.gone()
            return
        }
        description.visible()
        description.text = message
    }

    /**
     * Applies the same foreground and background pair as inf_type 2 in XML.
     */
    fun setIsWarn() {
        setColor(UIColor.CUSTOM, ContextCompat.getColor(context, DEFAULT_FOREGROUND[2]))
        setBackgroundColor(ContextCompat.getColor(context, DEFAULT_BACKGROUND[2]))
    }

    companion object {
        private val DEFAULT_FOREGROUND = arrayOf(
                R.color.blackColor,
                R.color.default_information_view_info_color,
                R.color.default_information_view_warning_color,
                R.color.default_information_view_error_color
        )

        private val DEFAULT_BACKGROUND = arrayOf(
            R.color.whiteColor,
            R.color.default_information_view_info_background_color,
            R.color.default_information_view_warning_background_color,
            R.color.default_information_view_error_background_color
        )
    }
}
