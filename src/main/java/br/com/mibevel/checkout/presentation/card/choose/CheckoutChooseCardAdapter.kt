/*
 * Feeds a ViewPager with one page per entry in cards, binding each CreditCardView to the shared
 * payment manager and the card's optional mask. Cards without an accountId get an edit tap that
 * reports through editCardCall. Saved cards that also appear among the current cart's payment
 * cards get a delete tap that asks for confirmation before calling removeCardCall. Replacing cards
 * rebuilds every page.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class CheckoutChooseCardAdapter(
    private val paymentManager: CheckoutPaymentManager,
    private val editCardCall: (PaymentCardOptionViewModel, Int) -> Unit,
    private val removeCardCall: ((accountId: String, cartId: String) -> Unit)
) : PagerAdapter() {

    /**
     * Setting a new list notifies the pager at once, and with POSITION_NONE below every existing
     * page is destroyed and built again.
     */
    var cards: List<PaymentCardOptionViewModel> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = cards.size

    /**
     * instantiateItem returns the inflated page itself as its key object, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean  = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.adapter_checkout_choose_card, container, false)

        val cardView = view.findViewById<CreditCardView>(R.id.my_cards_card_view)
        val card = cards[position]
        cardView.paymentManager = paymentManager
        card.mask?.let {
            cardView.mask = it
        }
        cardView.setCard(card.card)

        if (card.card.accountId == null) {
            cardView.edit.visible()
            cardView.setOnClickListener {
                // The index passed on subtracts every card in the whole list that has an
                // accountId, not only earlier ones: with cards [saved, saved, new], the new card
                // at position 2 is reported as 2 - 2 = 0.
                val deletableCount = cards.count { it.card.accountId != null }
                editCardCall.invoke(card, position - deletableCount)
            }
        } else {
            cardView.edit.gone()
        }

        // With no cart the delete control stays hidden. The delete tap is wired only when
        // checkDeleteCard holds, which needs a non-null accountId, so it never overrides the edit
        // listener above.
        CartManager.getCart()?.also { cart ->
            if (checkDeleteCard(cart.payment.creditCards ?: listOf(), card.card)) {
                cardView.delete.visible()
                cardView.setOnClickListener {
                    showDeleteCardDialog(cardView.delete.context, card.card.accountId.toString(),
                        cart.id.toString()
                    )
                }
            } else {
                cardView.delete.gone()
            }
        } ?: run {
            cardView.delete.gone()
        }

        view.tag = position
        container.addView(view)
        return view
    }


    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    private fun checkDeleteCard(creditCards: List<CreditCard>, card: CreditCard): Boolean {
        // A null accountId never matches, even against cart cards whose accountId is also null.
        return card.accountId != null && creditCards.any { it.accountId == card.accountId }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    private fun showDeleteCardDialog(context: Context, accountId: String, cartId: String) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.label_attention)
        dialog.setDescription(R.string.dialog_delete_creditcard)
        dialog.setOkText(R.string.label_yes)
        dialog.setCancelText(R.string.label_cancel)
        // Removal runs only on confirmation; cancel just closes the dialog.
        dialog.setOnOkClickListener {
            removeCardCall.invoke(accountId, cartId)
            dialog.dismiss()
        }
        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

}
