/*
 * Button whose background fills from left to right in proportion to progress between min and max.
 * update stores the button's current background as realBackground. The progress setter layers a
 * ColorDrawable over it and insets the overlay's right edge by the unfilled share of
 * measuredWidth. The overlay uses the theme's loading color when btn_useThemeLoadingColor is set
 * and that color is not pure white. Otherwise it uses the button's background color blended 20%
 * toward white.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import br.com.mibevel.utils.ui.R
import kotlin.math.min

class MibevelProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : MibevelButton(context, attrs, defStyleAttr) {

    companion object {
        private const val MAX_DEFAULT = 100
    }

    private var realBackground: Drawable? = null
    var progress: Int = 0
        set(value) {
            field = value
            // At or below min the plain background is restored with no overlay layer.
            if (value <= min) {
                setBackground(realBackground)
            } else {
                val drawable = LayerDrawable(arrayOf(realBackground, createColorDrawable()))
                val currentProgress = (max - min).toFloat()
                val increaseProgress = (value - min).toFloat()
                // position is the unfilled fraction: with min 0, max 100 and value 25 it is 0.75,
                // so the overlay is inset by 75% of the width and covers the left quarter.
                val position = 1.0f - (increaseProgress / currentProgress)
                // Depends on measuredWidth; before the view is measured the width is 0, so the
                // inset is 0 and the overlay covers the whole button.
                drawable.setLayerInset(1, 0, 0, (this.measuredWidth * position).toInt(), 0)
                background = drawable
            }
        }

    private var useThemeLoadingColor: Boolean = false

    var min: Int = 0
    var max: Int = MAX_DEFAULT


    init {
        if (attrs != null) {
            val typedArray = context
                .theme
                .obtainStyledAttributes(attrs, R.styleable.MibevelProgressButton, 0, 0)
            try {
                this.useThemeLoadingColor =
                    typedArray.getBoolean(R.styleable.MibevelProgressButton_btn_useThemeLoadingColor, false)
                // min and max come from the standard android:min and android:max attributes,
                // defaulting to 0 and 100.
                this.min = typedArray.getInt(R.styleable.MibevelProgressButton_android_min, 0)
                this.max = typedArray.getInt(R.styleable.MibevelProgressButton_android_max, MAX_DEFAULT)
            } finally {
                typedArray.recycle()
            }
        }
    }

    override fun update() {
        super.update()
        // Captured after super.update so realBackground holds the background the base class has
        // just applied, which the progress setter layers over.
        realBackground = background
    }

    private fun createColorDrawable(): ColorDrawable {
        val loadingColor = if (useThemeLoadingColor) theme.placeOrderLoadingColor else null
        val drawableColor =
            if (loadingColor == null || (loadingColor.r == 255 && loadingColor.g == 255 && loadingColor.b == 255)) {
                // Blends a clone instead of backgroundColor itself; each channel moves 20% of the
                // way to 255.
                val backgroundLightColor = backgroundColor.clone()
                val factor = 0.2f
                // Example: a red channel of 100 becomes 100 * 0.8 + 255 * 0.2 = 131; min caps the
                // result at 255.
                backgroundLightColor.r = min(
                    255,
                    (backgroundLightColor.r * (1 - factor) + 255 * factor).toInt()
                )
                backgroundLightColor.g = min(
                    255,
                    (backgroundLightColor.g * (1 - factor) + 255 * factor).toInt()
                )
                backgroundLightColor.b = min(
                    255,
                    (backgroundLightColor.b * (1 - factor) + 255 * factor).toInt()
                )
                backgroundLightColor
            } else {
                loadingColor
            }
        return ColorDrawable(drawableColor.formattedColor)
    }
}
