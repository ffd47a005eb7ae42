/*
 * A text view that takes its text colour from the store theme, through UIColor, when setColor is
 * called.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor

open class MibevelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The text in a theme colour (UIColor ids); id 0 keeps the current colour.
     */
    @JvmOverloads
    fun setColor(colorId: Int, @ColorInt customColor: Int? = null) {
        // The store theme is read on each call; when no colour resolves, the current text colour
        // is kept.
        UIColor.getFormattedColor(StoreTheme.getInstance().mibevelTheme, colorId, customColor)?.let { setTextColor(it) }
    }
}
