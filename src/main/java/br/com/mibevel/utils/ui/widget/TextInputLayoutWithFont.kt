/*
 * A Material text input layout that sets the roboto font resource as its typeface when
 * constructed, so every instance uses it without extra styling.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import br.com.mibevel.utils.ui.R
import com.google.android.material.textfield.TextInputLayout

class TextInputLayoutWithFont @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextInputLayout(context, attrs, defStyleAttr) {
	init {
		setTypeface(ResourcesCompat.getFont(context, R.font.roboto))
	}
}
