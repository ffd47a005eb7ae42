/*
 * Extensions that replace the right compound drawable of a TextView while keeping the other three,
 * and that set bold or italic on its current typeface.
 */
package br.com.mibevel.utils.ui.extensions

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

fun TextView.setDrawableRight(drawableId: Int) {
    // compoundDrawables is ordered left, top, right, bottom, so index 2 is replaced and the other
    // three are passed back unchanged.
    val currentDrawables = compoundDrawables
    val source = ResourcesCompat.getDrawable(resources, drawableId, null)

    setCompoundDrawablesWithIntrinsicBounds(
        currentDrawables[0], currentDrawables[1], source, currentDrawables[3]
    )
}

/**
 * Passing null clears the right slot.
 */
fun TextView.setDrawableRight(drawable: Drawable?) {
    val currentDrawables = compoundDrawables

    setCompoundDrawablesWithIntrinsicBounds(
        currentDrawables[0], currentDrawables[1], drawable, currentDrawables[3]
    )
}

/**
 * Change the font style of a TextView, the options are:
 *
 * @param bold Set as bold
 * @param italic Set as italic
 */
fun TextView.setStyle(bold: Boolean = false, italic: Boolean = false) {

    // For example, bold=true and italic=false gives BOLD, and both false gives NORMAL.
    val option = when {
        bold && italic -> Typeface.BOLD_ITALIC
        bold -> Typeface.BOLD
        italic -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }

    setTypeface(typeface, option)
}
