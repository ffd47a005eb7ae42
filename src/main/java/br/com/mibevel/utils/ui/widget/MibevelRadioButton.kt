/*
 * A radio button whose button tint comes from UIColor.checkable, applied once at construction;
 * nothing reapplies it on attach.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import br.com.mibevel.utils.ui.UIColor

open class MibevelRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    init {
        CompoundButtonCompat.setButtonTintList(this, UIColor.checkable(context))
    }
}
