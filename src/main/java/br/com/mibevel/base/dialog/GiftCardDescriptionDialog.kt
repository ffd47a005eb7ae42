/*
 * Explains what a gift card is, putting the store's configured gift card name into both the title
 * and the description, and closes when its OK view is tapped.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

class GiftCardDescriptionDialog(context: Context) : AppCompatDialog(context) {
    /**
     * Both fields are public and stay null if the layout lacks the matching view.
     */
    var giftCardTitleText: TextView? = null
    var giftCardDescriptionText: TextView? = null

    init {
        setContentView(R.layout.dialog_gift_card_description)
        // The same name is formatted into both strings; a null name is formatted as the text
        // "null".
        val giftCardName = StoreConfig.getString(ConfigurationEnum.giftCardName)

        giftCardTitleText = findViewById(R.id.dialog_gift_card_title)
        giftCardTitleText?.let {
            it.text = context.getString(R.string.what_is_gift_card, giftCardName)
        }

        giftCardDescriptionText = findViewById(R.id.gift_card_description_text)
        giftCardDescriptionText?.let {
            it.text = context.getString(R.string.gift_card_description, giftCardName)
        }

        // The OK view is required: the !! throws NullPointerException during construction if the
        // layout has no such view.
        val okTextView = findViewById<View>(R.id.gift_card_description_ok)!!
        okTextView.setOnClickListener { dismiss() }
        // Stretches the dialog to full width with a height that fits its content; this is skipped
        // when there is no window.
        if (window != null) {
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
