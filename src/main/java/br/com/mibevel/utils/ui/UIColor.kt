package br.com.mibevel.utils.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme

/**
 * The colour ids the widgets take in setColor: 0 keeps the widget's own colour, 1 to 3 are theme
 * colours and 4 is the custom colour passed beside the id.
 */
object UIColor {
    const val NONE = 0
    const val PRIMARY = 1
    const val SECONDARY = 2
    const val BUY = 3
    const val CUSTOM = 4

    @JvmStatic
    @JvmOverloads
    fun getColor(theme: MibevelTheme, colorId: Int, @ColorInt customColor: Int? = null): MibevelColor? = when (colorId) {
        PRIMARY -> theme.buttonPrimaryColor
        SECONDARY -> theme.buttonSecondaryColor
        BUY -> theme.buyButtonColor
        CUSTOM -> customColor?.let { MibevelColor(Color.red(it), Color.green(it), Color.blue(it), Color.alpha(it) / 255f) }
        else -> null
    }

    @JvmStatic
    @JvmOverloads
    fun getFormattedColor(theme: MibevelTheme, colorId: Int, @ColorInt customColor: Int? = null): Int? =
        getColor(theme, colorId, customColor)?.formattedColor

    /**
     * A copy of the icon in the theme's navigation bar item colour.
     */
    @JvmStatic
    fun tintNavigation(drawable: Drawable?): Drawable? = drawable?.mutate()?.apply {
        setTint(StoreTheme.getInstance().mibevelTheme.navigationBarItensColor.formattedColor)
    }

    /**
     * Checked in the theme's primary colour, unchecked in gray.
     */
    @JvmStatic
    fun checkable(context: Context): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(StoreTheme.getInstance().mibevelTheme.buttonPrimaryColor.formattedColor, ContextCompat.getColor(context, R.color.gray))
    )
}
