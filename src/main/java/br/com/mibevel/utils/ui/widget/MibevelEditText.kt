/*
 * An AppCompat edit text that can switch its background tint to a success colour and back.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import br.com.mibevel.utils.ui.R

open class MibevelEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * True underlines the field in the success colour; false gives back the usual underline.
     */
    fun setSuccess(success: Boolean) {
        // A null tint list drops the override, so the background goes back to its default tint.
        ViewCompat.setBackgroundTintList(this, if (success) ColorStateList.valueOf(ContextCompat.getColor(context, R.color.success_dialog)) else null)
    }
}
