/*
 * Renders a credit card face: holder name, due date, brand icon and background, and the card
 * number split into up to six digit-group text views. setCard is the only entry point. It fills
 * each part, gets brand images from a CheckoutPaymentManager that is resolved lazily, and passes
 * the formatted number to setCardNumber, which splits it on spaces and shows one group per view.
 * Child views are looked up lazily, so they resolve only after init has inflated the layout.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask

class CreditCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Public so callers can reach the icons directly; this class sets no listeners on them.
     */
    val delete by lazy { findViewById<ImageView>(R.id.credit_card_view_delete_icon) }
    val edit by lazy { findViewById<ImageView>(R.id.credit_card_view_edit_icon) }
    private val backgroundImage by lazy { findViewById<ImageView>(R.id.credit_card_view_background) }
    private val brand by lazy { findViewById<ImageView>(R.id.credit_card_view_brand) }
    private val name by lazy { findViewById<TextView>(R.id.credit_card_view_name) }
    private val nameTitle by lazy { findViewById<View>(R.id.credit_card_view_name_title) }
    private val dueDate by lazy { findViewById<TextView>(R.id.credit_card_view_validate) }
    private val dueDateTitle by lazy { findViewById<View>(R.id.credit_card_view_validate_title) }
    /**
     * Can be set before setCard to supply a manager; when left null, getMPaymentManager fills it
     * with the shared instance on first use.
     */
    var paymentManager: CheckoutPaymentManager? = null

    /**
     * Each '#' is one digit slot; the spaces mark the group boundaries that setCardNumber splits
     * on.
     */
    var mask = "#### #### #### ####"

    /**
     * Six group views; a formatted number with fewer space-separated groups hides the extra views.
     */
    private val number by lazy {
        arrayOf<TextView>(
            findViewById(R.id.credit_card_view_digits_0),
            findViewById(R.id.credit_card_view_digits_1),
            findViewById(R.id.credit_card_view_digits_2),
            findViewById(R.id.credit_card_view_digits_3),
            findViewById(R.id.credit_card_view_digits_4),
            findViewById(R.id.credit_card_view_digits_5)
        )
    }

    init {
        View.inflate(context, R.layout.widget_credit_card_view, this)
    }

    /**
     * Resolves the manager once and stores it, so later calls reuse the same instance.
     */
    private fun getMPaymentManager(): CheckoutPaymentManager {
        val manager = paymentManager ?: CheckoutPaymentManager.getInstance()
        paymentManager = manager
        return manager
    }

    fun setCard(card: CreditCard?) {

        val holderName = card?.holderName

        if (holderName.isNullOrEmpty()) {
            name.text = ""
            nameTitle.gone()
        } else {
            name.text = holderName
            nameTitle.visible()
        }

        val dueDateText = card?.dueDate

        if (dueDateText.isNullOrEmpty()) {
            dueDate.text = ""
            dueDateTitle.gone()
        } else {
            dueDate.text = dueDateText
            dueDateTitle.visible()
        }

        // A null card falls back to brand 0 for both the icon and the background.
        brand.setImageDrawable(getMPaymentManager().getBrandCardIcon(card?.brand ?: 0))
        backgroundImage.setImageDrawable(getMPaymentManager().getBrandCardBackground(card?.brand ?: 0))

        if (card == null) {
            // With the default mask this gives "0000 0000 0000 0000", four groups of zeros, so the
            // last two group views are hidden.
            setCardNumber(mask.replace("#", "0"))
        } else if (card.accountId != null) {
            // Saved card: show only the last four digits, the rest masked with 'X'
            val number = card.cardNumber.substring(Math.max(0, card.cardNumber.length - 4))
            // Appends one 'X' per '#' slot (16 for the default mask), removes as many leading X's
            // as there are kept digits, then appends those digits, so the length still matches the
            // slot count: a card ending 4321 becomes twelve X's followed by 4321.
            val builder = StringBuilder()
            for (item in mask.toCharArray().indices) {
                if (mask[item] == '#') {
                    builder.append('X')
                }
            }
            builder.replace(0, number.length, "")
            builder.append(number)

            setCardNumber(Mask.apply(mask, builder.toString()))
        } else
            setCardNumber(Mask.apply(mask, card.cardNumber))
    }

    private fun setCardNumber(formattedNumber: String) {
        // Splitting on single spaces means a string with no spaces fills only the first view.
        val digitGroups = formattedNumber.split(" ")
        number.forEachIndexed { index, textView ->
            if (index >= digitGroups.size) {
                textView.gone()
            } else {
                textView.visible()
                textView.text = digitGroups[index]
            }
        }
    }

}
