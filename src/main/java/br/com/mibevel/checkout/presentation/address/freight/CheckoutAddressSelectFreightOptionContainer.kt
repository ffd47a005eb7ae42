/*
 * Wraps one box and its placeholder, title and description views. visible and gone act on the
 * whole box, while showPlaceHolder and showContents swap what is inside it.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.view.View
import android.widget.TextView
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

/**
 * A box of the freight view (the pickup store) that shows a placeholder until it has contents.
 */
class CheckoutAddressSelectFreightOptionContainer(
    val box: View,
    private val placeHolder: View,
    private val title: TextView,
    private val description: TextView
) {
    fun visible() = box.visible()

    fun gone() = box.gone()

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    fun isVisible() = box.visibility == View.VISIBLE

    fun setOnClickListener(listener: ((View) -> Unit)?) {
        // A null listener clears the box's click handling.
        box.setOnClickListener(listener?.let { onClick -> View.OnClickListener { onClick(it) } })
    }

    /**
     * The placeholder and the text views are always switched together, so exactly one side shows.
     */
    fun showPlaceHolder() {
        placeHolder.visible()
        title.gone()
        description.gone()
    }

    fun showContents() {
        placeHolder.gone()
        title.visible()
        description.visible()
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun setDescription(text: String) {
        description.text = text
    }
}
