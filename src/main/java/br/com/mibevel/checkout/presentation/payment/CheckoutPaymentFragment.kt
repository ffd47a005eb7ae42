/*
 * Runs the checkout payment step: it binds the gift card box, cashback row, price footer and
 * payment option list, then lets a presenter from createPresenter drive them through the contract
 * callbacks. User actions (option taps, gift card entry or removal, Next) are passed back to the
 * presenter. The presenter asks the fragment to open selection screens, which are started from the
 * host activity with the companion request codes. onActivityResult turns their results into a
 * cashback confirmation dialog, a stored installment or a presenter reinitialize. presenter.init
 * runs only after every view field is bound, and onDestroyView notifies the presenter before the
 * fragment's own teardown.
 */
package br.com.mibevel.checkout.presentation.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.checkout.presentation.card.select.one.CheckoutSelectOneCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackActivity
import br.com.mibevel.checkout.presentation.promissoryCredit.PromissoryPaymentActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelEditText
import com.google.gson.Gson

open class CheckoutPaymentFragment : CheckoutBaseFragment(), CheckoutPaymentContract.View, CheckoutPaymentAdapter.Listener {

    private lateinit var footer: MibevelCartPricesFooter

    /**
     * Groups the gift card views in an anonymous object. Every lateinit field is assigned in
     * onCreateView, so reading one earlier throws UninitializedPropertyAccessException.
     */
    private val giftCard = object {
        lateinit var layout: View
        lateinit var title: TextView
        lateinit var value: MibevelEditText
        lateinit var price: TextView
        lateinit var priceLayout: View
        lateinit var removeLayout: View
        lateinit var removeButton: View
        lateinit var removeTitle: TextView
    }

    private val cashbackValue = object {
        lateinit var layout: View
        lateinit var value: TextView
    }

    private val payment = object {
        lateinit var list: RecyclerView
        lateinit var next: View
        // Built lazily on first access in onCreateView. It passes this fragment as the listener,
        // so row taps arrive in onOptionClick.
        val adapter: CheckoutPaymentAdapter by lazy { CheckoutPaymentAdapter(cardController, this@CheckoutPaymentFragment) }
    }

    /**
     * Lazy, so the presenter is first created by the presenter.init call in onCreateView, through
     * the overridable createPresenter.
     */
    private val presenter : CheckoutPaymentContract.Presenter by lazy { createPresenter() }
    /**
     * Replaced on every activity result that carries data, and falls back to an empty Installment
     * when the extra is missing or unparseable.
     */
    private var installment: Installment = Installment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_payment, container, false)

        view.apply {
            giftCard.layout = findViewById(R.id.checkout_payment_gift_card_box)
            giftCard.title = findViewById(R.id.checkout_payment_gift_card_title)
            giftCard.value = findViewById(R.id.checkout_payment_gift_card)
            giftCard.price = findViewById(R.id.checkout_payment_gift_card_price)
            giftCard.priceLayout = findViewById(R.id.checkout_payment_gift_card_price_layout)
            giftCard.removeLayout = findViewById(R.id.checkout_payment_remove_gift_card_layout)
            giftCard.removeButton = findViewById(R.id.checkout_payment_remove_gift_card_button)
            giftCard.removeTitle = findViewById(R.id.checkout_payment_remove_gift_card_title)

            cashbackValue.layout = findViewById(R.id.checkout_payment_cashback_value_layout)
            cashbackValue.value = findViewById(R.id.checkout_payment_cashback_value)

            footer = findViewById(R.id.checkout_payment_footer)

            payment.next = findViewById(R.id.checkout_payment_next)
            payment.list = findViewById(R.id.checkout_payment_options)

            payment.list.layoutManager = LinearLayoutManager(this@CheckoutPaymentFragment.context)
            payment.list.adapter = payment.adapter

            payment.next.setOnClickListener { onNextClick() }
        }

        // Called after all lateinit views are assigned, because the presenter calls back into view
        // methods that touch them.
        presenter.init()

        return view
    }

    override fun onDestroyView() {
        // The presenter is notified before super.onDestroyView, while the views are still
        // attached.
        presenter.onDestroyView()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A cashback RESULT_OK opens the confirmation dialog and returns early, which skips the
        // installment parse and the reinitialize. RESULT_CANCELED removes the cashback and then
        // falls through to the code below.
        if (requestCode == REQUEST_SELECT_CASHBACK && data != null) {
            val backCode = data.getStringExtra("code").orEmpty()
            when (resultCode) {
                Activity.RESULT_OK -> {
                    openCashbackDialogInfo(backCode, data.getFloatExtra("value", 0f))
                    return
                }
                Activity.RESULT_CANCELED -> presenter.removeCashback(backCode)
            }
        }

        if (null != data) {
            // Gson returns null for the empty string that a missing extra becomes, and malformed
            // JSON throws. Both cases end in a fresh Installment(). This runs for any request code
            // whenever data is non-null.
            this.installment = try {
                Gson().fromJson(data.getStringExtra(EXTRA_SELECTED_INSTALLMENT).orEmpty(), Installment::class.java)
            } catch (e: Exception) {
                null
            } ?: Installment()
        }

        // These four codes reinitialize the presenter whatever the resultCode, even when data is
        // null. Cashback and unknown codes go to super.
        when (requestCode) {
            PROMISSORY, REQUEST_SELECT_ONE_CARD, REQUEST_SELECT_TWO_CARD,
                REQUEST_SELECT_SPECIAL_GIFT_CARD -> presenter.reinitialize()
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Hiding returns before any listener is set. When shown, a null name falls back to the
     * voucher_title string, and that one name fills the title, hint, remove label and entry
     * dialog. Each call replaces the earlier click listeners.
     */
    override fun configureGiftCard(visible: Boolean, name: String?) {
        if (!visible) {
            giftCard.layout.gone()
            return
        }

        giftCard.layout.visible()
        val realName = name ?: getString(R.string.voucher_title)
        giftCard.title.text = getString(R.string.hint_voucher, realName)
        giftCard.value.setLayoutHint(realName)
        giftCard.removeTitle.text = getString(R.string.remove_giftcard_button_title, realName)

        giftCard.value.setOnClickListener {
            openGiftCardDialog(realName)
        }

        giftCard.removeButton.setOnClickListener {
            presenter.removeGiftCard()
        }
    }

    /**
     * A null card resets the field to the unapplied state: remove and price rows are hidden, the
     * success state is cleared and the text is emptied.
     */
    override fun showGiftCard(card: GiftCard?) {
        if (card == null) {
            giftCard.removeLayout.gone()
            giftCard.priceLayout.gone()

            giftCard.value.setSuccess(false)
            giftCard.value.setText(null)
        } else {
            giftCard.removeLayout.visible()
            giftCard.priceLayout.visible()

            giftCard.value.setSuccess(true)
            giftCard.value.setText(card.redemptionCode)

            // The price row shows the card's balance through PriceFormatter, not the cart total.
            giftCard.price.text = PriceFormatter.format(card.balance)
        }
    }

    override fun hideCashbackValue() {
        cashbackValue.layout.visibility = View.GONE
    }

    override fun showPaymentOptions(options: List<PaymentOptionViewModel>) {
        payment.adapter.options = options
    }

    override fun openOneCardSelection(option: PaymentOptionViewModel) {
        val intent = Intent(context, CheckoutSelectOneCardActivity::class.java)
        intent.putJsonExtra("ExtraPaymentOption", option)
        activity?.startActivityForResult(intent, REQUEST_SELECT_ONE_CARD)
    }

    override fun openPromissoryPayment(option: PaymentOptionViewModel) {
        val intent = Intent(context, PromissoryPaymentActivity::class.java)
        intent.putJsonExtra("Payment_Option", option)
        activity?.startActivityForResult(intent, PROMISSORY)
    }

    override fun openTwoCardsSelection(option: PaymentOptionViewModel) {
        val intent = Intent(context, CheckoutSelectTwoCardsActivity::class.java)
        intent.putJsonExtra("ExtraPaymentOption", option)
        activity?.startActivityForResult(intent, REQUEST_SELECT_TWO_CARD)
    }

    override fun openChoosePaymentSubOptions(options: List<PaymentOptionViewModel>) {
        // A choice in this dialog goes to presenter.selectOption, the same path as a tap on a list
        // row.
        val dialog = CheckoutPaymentSubSelectionDialog(requireContext(), options, -1)
        dialog.setListener(object : CheckoutPaymentSubSelectionDialog.Listener {
            override fun onSelect(position: Int, item: PaymentOptionViewModel) {
                presenter.selectOption(item)
            }
        })
        dialog.show()
    }

    override fun openSpecialGiftCardSelection(gift: GiftCard) {
        // Returns when detached, so the activity!! on the next line cannot be null at that point.
        activity?:return
        RedirectController.redirect(activity!!, ModuleName.CUSTOMER_CREDIT, REQUEST_SELECT_SPECIAL_GIFT_CARD, gift)
    }

    override fun openCustomerCreditSelection(option: PaymentOptionViewModel) {
        activity?:return
        // Uses the same request code as the special gift card flow, so both results end in
        // presenter.reinitialize.
        RedirectController.redirect(activity!!, ModuleName.CUSTOMER_CREDIT, REQUEST_SELECT_SPECIAL_GIFT_CARD, option)
    }

    override fun openCashbackSelection(cart: Cart) {
        // The cart argument is not put into the intent; the cashback screen starts with no extras.
        val intent = Intent(context, CheckoutCashbackActivity::class.java)
        activity?.startActivityForResult(intent, REQUEST_SELECT_CASHBACK)
    }

    override fun showSelectPaymentDialog() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.error_choose_payment_method)
        dialog.show()
    }

    override fun showGiftPaidAllCart(name: String?) {
        val realName = name ?: getString(R.string.voucher_title)
        val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
        dialog.setTitle(R.string.title_alert_voucher_full)
        dialog.setDescription(getString(R.string.text_alert_voucher_full, realName))
        dialog.show()
    }

    override fun setFooterInformation(cart: Cart) {
        footer.setCart(cart)
    }

    override fun onOptionClick(option: PaymentOptionViewModel) {
        presenter.selectOption(option)
    }

    protected open fun createPresenter(): CheckoutPaymentContract.Presenter {
        return CheckoutPaymentPresenter(this, CheckoutPaymentManager.getInstance())
    }

    private fun openGiftCardDialog(name: String) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
        dialog.setIconVisibility(false)
        dialog.setTitle(getString(R.string.hint_voucher, name))
        dialog.setEditTextVisibility(true)
        dialog.setEditTextHint(name)
        dialog.setOkText(R.string.btn_confirm)
        // Pre-fills the dialog with the code currently shown, so editing starts from the applied
        // value.
        dialog.getEditText().setText(giftCard.value.text)
        dialog.setOnDismissListener { di ->
            // Retries a few times to move focus away and hide the keyboard after the dialog closes
            val runnable = Runnable {
                giftCard.title.requestFocus()
                KeyboardHelper.hide(context, giftCard.title)
            }
            // Schedules five attempts after dismissal: it = 0 posts at 100 ms and it = 4 at 500
            // ms.
            repeat(5) {
                giftCard.title.postDelayed(runnable, ((it + 1) * 100).toLong())
            }
        }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        // The dialog is dismissed before the code is applied, so the dismiss listener's focus and
        // keyboard hiding is already scheduled when the presenter runs.
        dialog.setOnOkClickListener {
            dialog.dismiss()
            presenter.applyGiftCard(dialog.getEditText().text.toString(), true)
        }
        dialog.show()
    }

    private fun onNextClick() {
        val label = getString(R.string.label_next)

        // The step change is reported with the localized Next label before the presenter handles
        // the click.
        ExternalApis.sendChangeCheckoutStep(label)
        presenter.nextClick()
    }

    private fun openCashbackDialogInfo(code: String, value: Float) {
        val cartId = CartRepository.getInstance().cart
        // SUCCESS when the returned value is greater than or equal to the cart total. A smaller
        // value, or no cart, gives ERROR.
        val type = if (cartId?.total?.let { value >= it } == true) MibevelDialog.Type.SUCCESS else MibevelDialog.Type.ERROR

        // Example: a value of 50 against a total of 40 gives SUCCESS, and 30 against 40 gives
        // ERROR. Only the description differs between the two types.
        val dialog = MibevelDialog(context, type)
        // Not cancelable, so the dialog is meant to close through OK, which applies the cashback
        // whatever the dialog type.
        dialog.setCancelable(false)
        dialog.setTitle(R.string.activity_pix_alert_title)

        if (type == MibevelDialog.Type.SUCCESS) {
            dialog.setDescription(
                "O valor do cashback é maior ou igual ao valor total da compra, logo ele será usado como forma de pagamento.")
        }

        if (type == MibevelDialog.Type.ERROR) {
            dialog.setDescription("O valor do cashback é menor ao valor total da compra, logo ele será usado como desconto.")
        }
        dialog.setOnOkClickListener {
            presenter.applyCashback(code, value)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * onActivityResult dispatches on these request codes, so each must stay distinct from the
     * others.
     */
    companion object {
        private const val CREDIT_CARD = "Cartão de Crédito"
        private const val GIFT_CARD = "Cupom desconto"
        private const val NO_AVAILABLE = "No available"
        /**
         * Key read in onActivityResult for the JSON of the chosen installment.
         */
        private const val EXTRA_SELECTED_INSTALLMENT = "ExtraSelectedInstallment"

        private const val PROMISSORY = 0xc9
        private const val REQUEST_SELECT_ONE_CARD = 0x1682
        private const val REQUEST_SELECT_TWO_CARD = 0x1683
        private const val REQUEST_SELECT_SPECIAL_GIFT_CARD = 0x1684
        private const val REQUEST_SELECT_CASHBACK = 0x1685

        /**
         * Takes no arguments; the presenter loads its state itself through init.
         */
        fun newInstance() = CheckoutPaymentFragment()
    }
}
