/*
 * An image view that tints its drawable in a colour resolved by UIColor against the store theme.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor

open class MibevelImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The image tinted in a theme colour (UIColor ids); id 0 removes the tint.
     */
    @JvmOverloads
    fun setColor(colorId: Int, @ColorInt customColor: Int? = null) {
        // The store theme is read on each call, so the tint follows the theme current at that
        // moment; a null colour clears any filter.
        val color = UIColor.getFormattedColor(StoreTheme.getInstance().mibevelTheme, colorId, customColor)
        if (color != null) setColorFilter(color) else clearColorFilter()
    }
}
