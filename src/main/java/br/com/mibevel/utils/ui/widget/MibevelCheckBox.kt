/*
 * A checkbox whose button tint comes from UIColor.checkable, applied once at construction; unlike
 * MibevelButton, nothing reapplies it on attach.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import br.com.mibevel.utils.ui.UIColor

open class MibevelCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    init {
        CompoundButtonCompat.setButtonTintList(this, UIColor.checkable(context))
    }
}
