/*
 * Repaints the background on every colour change, enable change and attach. Each repaint builds a
 * fresh rounded GradientDrawable from backgroundColor. While enabled, the colour is resolved by
 * UIColor from colorId and customColor against the current theme, falling back to the theme's
 * primary button colour. While disabled, it is a fixed disabled colour.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

/**
 * A button painted in a theme colour (UIColor ids; the primary colour by default), gray while
 * disabled. The colour is applied again when the button is attached, so it follows a theme loaded
 * after the button was built.
 */
open class MibevelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * setEnabled can run from the superclass constructor, before colorId and customColor are
     * initialised. ready stays false until init, so update is skipped then.
     */
    private var ready: Boolean = false
    private var colorId = UIColor.PRIMARY
    @ColorInt
    private var customColor: Int? = null

    /**
     * In edit mode, as in a layout preview, a mocked theme replaces the store singleton.
     */
    val theme: MibevelTheme
        get() = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme

    val backgroundColor: MibevelColor
        get() = if (isEnabled) {
            UIColor.getColor(theme, colorId, customColor) ?: theme.buttonPrimaryColor
        } else {
            UIColor.getColor(theme, UIColor.CUSTOM, ContextCompat.getColor(context, R.color.disabled_item))!!
        }

    init {
        ready = true
        update()
    }

    @JvmOverloads
    fun setColor(colorId: Int, @ColorInt customColor: Int? = null) {
        this.colorId = colorId
        this.customColor = customColor
        // Repaints at once, so a new colour shows without waiting for the next attach.
        update()
    }

    fun setCustomColor(@ColorInt color: Int) = setColor(UIColor.CUSTOM, color)

    fun disable() {
        isEnabled = false
    }

    fun enabled() {
        isEnabled = true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (ready) update()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    open fun update() {
        background = GradientDrawable().apply {
            // Corners of 4dp converted to pixels; for example, 4 × 3 density gives 12px.
            cornerRadius = 4 * resources.displayMetrics.density
            setColor(backgroundColor.formattedColor)
        }
        // The text stays white whatever the background colour.
        setTextColor(Color.WHITE)
    }
}
