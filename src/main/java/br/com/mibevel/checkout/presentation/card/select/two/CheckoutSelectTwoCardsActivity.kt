/*
 * Lets the user split one checkout payment across two credit cards, each with its own amount and
 * installment plan. On creation it reads a PaymentOptionViewModel as JSON from the launching
 * intent, closes itself if that fails, and otherwise builds a Container for each card and routes
 * that card's taps to the presenter. The presenter drives all display through the View contract:
 * each first or second card callback forwards to one shared helper, passing the matching
 * Container. Cards are picked in CheckoutChooseCardActivity, whose result triggers a presenter
 * refresh. The open amount dialog is kept in priceDialog so the presenter's validation errors and
 * completion can reach it.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardInstallmentDialog
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.common.BasePriceFieldHelper
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper

import com.google.gson.Gson

class CheckoutSelectTwoCardsActivity : MibevelBaseActivity(), CheckoutSelectTwoCardsContract.View {

    /**
     * Holds one card's views. Each lookup searches only inside parent, so both card layouts can
     * use the same ids and still resolve to their own views. The !! makes a missing id throw on
     * first access rather than at construction.
     */
    class Container(val parent: View) {
        val title by lazy { parent.findViewById<TextView>(R.id.checkout_select_two_cards_card_title)!! }
        val cardBox by lazy { parent.findViewById<View>(R.id.checkout_select_two_cards_card_box)!! }
        val card by lazy { parent.findViewById<CreditCardView>(R.id.checkout_select_two_cards_card_view)!! }
        val cardAdd by lazy { parent.findViewById<View>(R.id.checkout_select_two_cards_card_add)!! }
        val valueBox by lazy { parent.findViewById<View>(R.id.checkout_select_two_cards_card_value_box)!! }
        val value by lazy { parent.findViewById<TextView>(R.id.checkout_select_two_cards_card_value)!! }
        val installmentBox by lazy { parent.findViewById<View>(R.id.checkout_select_two_cards_card_installment_box)!! }
        val installment by lazy { parent.findViewById<TextView>(R.id.checkout_select_two_cards_card_installment)!! }
    }

    /**
     * The same instance goes to the presenter and to both CreditCardView widgets, so all of them
     * share one manager.
     */
    private val paymentManager by lazy { CheckoutPaymentManager() }
    private val presenter: CheckoutSelectTwoCardsContract.Presenter by lazy { CheckoutSelectTwoCardsPresenter(this, paymentManager) }
    private val scroll by lazy { findViewById<ScrollView>(R.id.checkout_select_two_cards_scroll) }
    private val footer by lazy { findViewById<MibevelCartPricesFooter>(R.id.checkout_select_two_cards_footer) }

    /**
     * First holds card position 0 and second holds position 1. It must be assigned before any View
     * callback runs, because every first or second setter reads it.
     */
    private lateinit var cards: Pair<Container, Container>
    /**
     * Non-null only while the amount dialog is showing, so the error and finish callbacks do
     * nothing when no dialog is open.
     */
    private var priceDialog: MibevelDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_select_two_cards)
        setTitle(R.string.title_activity_two_cards)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, which Gson turns into null. A parse exception
        // is also mapped to null, so both cases take the finish path below.
        val option = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT_OPTION) ?: "", PaymentOptionViewModel::class.java)
        } catch (e: Exception) {
            null
        }

        // Returns before the listeners, the cards or the presenter are set up, so none of them is
        // touched on this path.
        if (option == null) {
            ExternalLog.e(javaClass.simpleName, "Can not initialize screen without PaymentOption")
            finish()
            return
        }

        findViewById<View>(R.id.checkout_select_two_cards_next)
            .setOnClickListener { presenter.onApplyClick() }

        cards = Pair(
            Container(findViewById(R.id.checkout_select_two_cards_card_0)),
            Container(findViewById(R.id.checkout_select_two_cards_card_1))
        )

        cards.first.title.setText(R.string.label_credit_card_one)
        cards.second.title.setText(R.string.label_credit_card_two)

        // The position value, 0 or 1, is how the presenter and the card chooser tell the two cards
        // apart.
        commonConfigureView(cards.first, 0, option)
        commonConfigureView(cards.second, 1, option)

        // Called last because the presenter calls back into the setters, which need cards assigned
        // and configured.
        presenter.init(option)
    }

    private fun commonConfigureView(container: Container, position: Int, option: PaymentOptionViewModel) {
        container.card.paymentManager = paymentManager
        // Starts each card empty until the presenter supplies a card.
        container.card.setCard(null)
        container.cardBox.setOnClickListener { onAddOrEditCard(position, option) }
        container.valueBox.setOnClickListener { openChangePriceDialog(container, position) }
        container.installmentBox.setOnClickListener { presenter.openInstallmentOptions(position) }
    }

    override fun onPause() {
        // Hides any keyboard left open by the amount dialog before the screen goes to the
        // background.
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs for any result code, including a cancelled chooser, and ignores data. The presenter
        // is only told to refresh its card state.
        if (requestCode == REQUEST_ADD_OR_EDIT_CARD) {
            presenter.onChangeCard()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onAddOrEditCard(position: Int, method: PaymentOptionViewModel) {
        val intent = Intent(context, CheckoutChooseCardActivity::class.java)
        // The chooser learns which card slot it fills. Its own installment selection is turned off
        // because installments are chosen per card on this screen. The option key has the same
        // value as EXTRA_PAYMENT_OPTION.
        intent.putExtra("ExtraCardPosition", position)
        intent.putExtra("ExtraDisableInstallmentSelection", true)
        intent.putJsonExtra("ExtraPaymentOption", method)
        startActivityForResult(intent, REQUEST_ADD_OR_EDIT_CARD)
    }

    private fun openChangePriceDialog(container: Container, position: Int) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.checkout_payment_two_cards_value_tooltip)
        dialog.setEditTextHint(R.string.hint_two_cards_value)
        dialog.setEditTextVisibility(true)

        val helper = BasePriceFieldHelper(dialog.getEditText())
        // Pre-fills the field with the formatted amount currently shown, and the helper handles
        // the conversion to its raw value.
        helper.setRawValue(container.value.text.toString())
        // Places the cursor after the pre-filled text.
        dialog.getEditText().setSelection(dialog.getEditText().text?.length ?: 0)

        dialog.setCancelText(R.string.label_cancel)
        dialog.setOkText(R.string.label_ok)
        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }
        // OK does not close the dialog itself. The presenter validates the amount and then calls
        // either onFinishChangePrice or one of the price error callbacks. An empty or unparseable
        // field reaches it as 0f.
        dialog.setOnOkClickListener {
            presenter.changeCardPrice(position, helper.getRawValueFloat() ?: 0f)
        }
        dialog.setOnDismissListener {
            priceDialog = null
        }

        priceDialog = dialog
        dialog.show()
        // Posting waits until the edit text is attached to the shown dialog before requesting the
        // keyboard.
        dialog.getEditText().post { KeyboardHelper.show(context, dialog.getEditText()) }
    }

    private fun setCommonCard(container: Container, model: PaymentCardOptionViewModel?, mask: String?) {
        // An explicit mask wins over the model's mask. If both are null or empty, the card keeps
        // whatever mask it already had.
        val maskToShow = mask ?: model?.getMask()
        if (maskToShow != null && maskToShow.isNotEmpty()) {
            container.card.mask = maskToShow
        }

        container.card.setCard(model?.getCard())
        // A null model and a model without a card both show the add prompt and hide the edit
        // control.
        if (model?.card == null) {
            container.cardAdd.visible()
            container.card.edit.gone()
        } else {
            container.cardAdd.gone()
            container.card.edit.visible()
        }
    }

    private fun setCommonCardPriceVisibility(container: Container, visible: Boolean) {
        if (visible) container.valueBox.visible()
        else container.valueBox.gone()
    }

    private fun setCommonCardPrice(container: Container, price: Float) {
        container.value.text = PriceFormatter.format(price)
    }

    private fun setCommonCardInstallmentVisibility(container: Container, visible: Boolean) {
        if (visible) container.installmentBox.visible()
        else container.installmentBox.gone()
    }

    private fun setCommonCardInstallment(container: Container, installment: Installment?) {
        if (installment == null) {
            // With no installment chosen yet, a placeholder label is shown instead of a formatted
            // plan.
            container.installment.setText(R.string.label_installment_text)
        } else {
            container.installment.text = InstallmentHelper.getFormattedInstallment(context, installment)
        }
    }

    private fun showErrorRequireCommonCard(container: Container) {
        // Scrolls the missing item into view first, so it is visible behind the error dialog.
        scroll.scrollVerticalTo(container.card)
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.checkout_payment_two_cards_select_card_error)
        dialog.show()
    }

    private fun showErrorRequireCommonCardPrice(container: Container) {
        scroll.scrollVerticalTo(container.valueBox)
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.checkout_payment_two_cards_select_card_price_error)
        dialog.show()
    }

    private fun showErrorRequireCommonCardInstallment(container: Container) {
        scroll.scrollVerticalTo(container.installmentBox)
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setIconVisibility(false)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.dialog_checkout_choose_installment_title)
        dialog.show()
    }

    override fun setFooterInformation(cart: Cart) {
        this.footer.setCart(cart)
    }

    override fun setFirstCard(model: PaymentCardOptionViewModel?, mask: String?) {
        setCommonCard(cards.first, model, mask)
    }

    override fun setSecondCard(model: PaymentCardOptionViewModel?, mask: String?) {
        setCommonCard(cards.second, model, mask)
    }

    override fun setFirstCardPriceVisibility(visible: Boolean) {
        setCommonCardPriceVisibility(cards.first, visible)
    }

    override fun setSecondCardPriceVisibility(visible: Boolean) {
        setCommonCardPriceVisibility(cards.second, visible)
    }

    override fun setFirstCardPrice(price: Float) {
        setCommonCardPrice(cards.first, price)
    }

    override fun setSecondCardPrice(price: Float) {
        setCommonCardPrice(cards.second, price)
    }

    override fun setFirstCardInstallmentVisibility(visible: Boolean) {
        setCommonCardInstallmentVisibility(cards.first, visible)
    }

    override fun setSecondCardInstallmentVisibility(visible: Boolean) {
        setCommonCardInstallmentVisibility(cards.second, visible)
    }

    override fun setFirstCardInstallment(installment: Installment?) {
        setCommonCardInstallment(cards.first, installment)
    }

    override fun setSecondCardInstallment(installment: Installment?) {
        setCommonCardInstallment(cards.second, installment)
    }

    override fun showErrorCardPriceCanNotBeGreaterOrEqualTotalValue() {
        // Sets the message on the dialog's field and leaves the dialog open for correction. If no
        // dialog is showing, this does nothing.
        priceDialog?.getEditText()?.error = getString(R.string.checkout_payment_two_cards_value_greater_than_total)
    }

    override fun showErrorCardPriceCanNotBeEqualToZero() {
        priceDialog?.getEditText()?.error = getString(R.string.checkout_payment_two_cards_value_less_than_zero)
    }

    override fun onFinishChangePrice() {
        // Dismissing also clears priceDialog through the dismiss listener.
        priceDialog?.dismiss()
    }

    override fun openInstallmentOptions(cardPosition: Int, options: List<Installment>, selected: Int) {
        // selected is the index preselected in the list. The listener captures cardPosition, so
        // the presenter learns both which card is affected and which list position and item were
        // picked.
        with(CheckoutChooseCardInstallmentDialog(context, options, selected)) {
            setListener(object : CheckoutChooseCardInstallmentDialog.Listener {
                override fun onSelect(position: Int, item: Installment) {
                    presenter.selectInstallment(cardPosition, position, item)
                }
            })
            show()
        }
    }

    override fun showRequireInstallmentSelection(position: Int) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        // Uses the same R class as the import, written fully qualified.
        dialog.setDescription(br.com.mibevel.base.R.string.error_installments_not_found)
        dialog.setIconVisibility(false)
        dialog.show()

        // Position 0 scrolls to the first card's installment box, and any other value scrolls to
        // the second card's box.
        scroll.scrollVerticalTo(if (position == 0) cards.first.installmentBox else cards.second.installmentBox)
    }

    override fun onFinishApplySuccess() {
        // Closes the screen without setting a result.
        finish()
    }

    override fun showErrorRequireFirstCard() {
        showErrorRequireCommonCard(cards.first)
    }

    override fun showErrorRequireSecondCard() {
        showErrorRequireCommonCard(cards.second)
    }

    override fun showErrorRequireFirstCardPrice() {
        showErrorRequireCommonCardPrice(cards.first)
    }

    override fun showErrorRequireSecondCardPrice() {
        showErrorRequireCommonCardPrice(cards.second)
    }

    override fun showErrorRequireFirstCardInstallment() {
        showErrorRequireCommonCardInstallment(cards.first)
    }

    override fun showErrorRequireSecondCardInstallment() {
        showErrorRequireCommonCardInstallment(cards.second)
    }

    companion object {
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"

        /**
         * Lets onActivityResult recognise the card chooser's result and pass any other request
         * code to the superclass.
         */
        private const val REQUEST_ADD_OR_EDIT_CARD = 0x27D
    }
}
