/*
 * A bold text view that turns GONE when given null or empty text and visible again once text
 * arrives.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A section title; hidden while it has no text.
 */
class MibevelTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setTypeface(typeface, Typeface.BOLD)
    }

    /**
     * Only this overload toggles visibility; text set by other means leaves visibility unchanged.
     */
    fun setText(text: String?) {
        super.setText(text)
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
