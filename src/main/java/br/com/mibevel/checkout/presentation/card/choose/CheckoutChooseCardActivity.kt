/*
 * Lets the user pick one saved payment card from a horizontal pager, type its security code when
 * one is required, choose an installment, and hand the choice back to the calling screen. onCreate
 * reads a JSON payment option, a starting card position and an installment flag from the intent
 * and passes them to the presenter. The presenter then drives the screen through the View
 * callbacks such as showCardList, configureCardCode and setInstallmentOptionsVisibility. Page
 * swipes, the add menu item, the installment box and the apply button are all forwarded to the
 * presenter. Adding or editing a card opens CheckoutAddCardActivity, and the card position it
 * returns goes back to the presenter.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.getPx
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

/**
 * Declared open, with createPresenter protected open, so a subclass can supply the presenter that
 * every callback and adapter action talks to.
 */
open class CheckoutChooseCardActivity : MibevelBaseActivity(), CheckoutChooseCardContract.View {

    companion object {
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
        /**
         * One key with four uses: the starting card read in onCreate, the card sent to the edit
         * flow, the position read from the add/edit result, and the position in this screen's own
         * result.
         */
        const val EXTRA_CARD_POSITION = "ExtraCardPosition"
        const val EXTRA_DISABLE_INSTALLMENT_SELECTION = "ExtraDisableInstallmentSelection"
        const val EXTRA_SELECTED_PAYMENT = "ExtraSelectedPayment"
        /**
         * Written only when an installment was selected, so a caller must treat a missing extra as
         * no installment.
         */
        const val EXTRA_SELECTED_INSTALLMENT = "ExtraSelectedInstallment"

        /**
         * Shared by the add and edit flows, so both results arrive through the same
         * onActivityResult branch.
         */
        private const val REQUEST_START_ADD_CARD = 657
    }

    protected open fun createPresenter(): CheckoutChooseCardContract.Presenter {
        return CheckoutChooseCardPresenter(this, CardController.getInstance())
    }

    /**
     * First built when cardAdapter is created, because the bound references
     * presenter::openEditCard and presenter::openRemoveCard capture the presenter at that moment.
     */
    private val presenter by lazy { createPresenter() }

    /**
     * These lazy views resolve through findViewById on first access, so none may be touched before
     * setContentView in onCreate.
     */
    private val cardList by lazy { findViewById<ViewPager>(R.id.choose_card_list) }
    private val cardAdapter by lazy {
        CheckoutChooseCardAdapter(
            CheckoutPaymentManager.getInstance(),
            presenter::openEditCard,
            presenter::openRemoveCard
        )
    }

    private val codeBox by lazy { findViewById<View>(R.id.choose_card_code_box) }
    private val codeIcon by lazy { findViewById<View>(R.id.choose_card_code_icon) }
    /**
     * Starts with a three-digit mask; configureCardCode later replaces it with the mask chosen by
     * the presenter.
     */
    private val code by lazy { BaseNumericMaskFieldHelper(findViewById<EditText>(R.id.choose_card_code), "###") }

    private val installmentBox by lazy { findViewById<View>(R.id.choose_card_installment_box) }
    private val installment by lazy { findViewById<TextView>(R.id.choose_card_installment) }

    private val priceFooter by lazy { findViewById<MibevelCartPricesFooter>(R.id.choose_card_cart_footer) }
    private val apply by lazy { findViewById<MibevelButton>(R.id.choose_card_apply) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_choose_card)

        setTitle(R.string.title_activity_my_cards)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, and Gson returns null for empty input.
        // Malformed JSON throws, and the catch also turns it into null, so both cases reach the
        // check below.
        val option = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT_OPTION)
                ?: "", PaymentOptionViewModel::class.java)
        } catch (e: Exception) {
            null
        }

        // Defaults to the first card when the caller sends no position.
        val selectedCard = intent.getIntExtra(EXTRA_CARD_POSITION, 0)

        val disableInstallmentSelection = intent.getBooleanExtra(EXTRA_DISABLE_INSTALLMENT_SELECTION, false)

        // Closes before any listener is attached or init is called, so the presenter is never
        // started without an option.
        if (option == null) {
            ExternalLog.e(javaClass.simpleName, "Can not initialize screen without PaymentOption")
            finish()
            return
        }

        installmentBox.setOnClickListener { onSelectInstallmentClick() }
        apply.setOnClickListener { onApplyClick() }

        code.hideRequiredMark = true
        code.errorIsRequiredField = getString(R.string.error_credit_card_code_empty)
        code.errorDoesNotMatch = getString(R.string.error_credit_card_code_invalid)

        // Sets a 16-unit gap between cards, converted to pixels by getPx.
        cardList.pageMargin = 16.getPx()

        // Pads the pager so the current card is centered once its width is known
        cardList.post {
            val width = cardList.width
            val cardWidth = resources.getDimensionPixelSize(R.dimen.credit_card_view_width_final)
            val addPadding = (width - cardWidth) / 2
            cardList.setPadding(addPadding, 0, addPadding, 0)
        }

        cardList.adapter = cardAdapter
        // Only page selection matters. It fires for swipes and also for setCurrentItem calls that
        // change the page, keeping the presenter's selected card in step.
        cardList.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                presenter.selectCard(position)
            }
        })

        // Called last, so the presenter's first View callbacks find the adapter and listeners
        // already in place.
        presenter.init(
            option,
            selectedCard,
            disableInstallmentSelection
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // With no menu, false is returned and no add action is shown.
        val menuAdd = menu?.add(R.string.title_activity_add_card)
            ?: return false

        menuAdd.icon = tintNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_add))
        menuAdd.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuAdd.setOnMenuItemClickListener {
            presenter.openAddCard()
            true
        }

        return true
    }

    /**
     * When configureCardCode has made the code optional, validation is skipped entirely.
     */
    private fun isValid(): Boolean {
        return if (code.isRequired) code.isValid(true) else true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_START_ADD_CARD) {
            // A missing result Intent or missing extra reaches the presenter as -1.
            presenter.onStartAddCardResult(data?.getIntExtra(EXTRA_CARD_POSITION, -1)
                ?: -1)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun startAddCard(option: PaymentOptionViewModel, cardPosition: Int) {
        val intent = Intent(context, CheckoutAddCardActivity::class.java)
        intent.putJsonExtra(EXTRA_PAYMENT_OPTION, option)
        startActivityForResult(intent, REQUEST_START_ADD_CARD)
    }

    override fun startEditCard(
        option: PaymentOptionViewModel,
        paymentCardOptionViewModel: PaymentCardOptionViewModel,
        cardPosition: Int
    ) {
        val intent = Intent(context, CheckoutAddCardActivity::class.java)
        intent.putJsonExtra(EXTRA_PAYMENT_OPTION, option)
        // A literal key, not a companion constant. The edit flow sends it with the option and
        // position, and the add flow sends neither.
        intent.putJsonExtra("ExtraPaymentCard", paymentCardOptionViewModel)
        intent.putExtra(EXTRA_CARD_POSITION, cardPosition)
        startActivityForResult(intent, REQUEST_START_ADD_CARD)
    }

    override fun closeDueToNotHavingCardOption() {
        finish()
    }

    override fun showCardList(cards: List<PaymentCardOptionViewModel>, selected: Int) {
        cardAdapter.cards = cards
        // An out-of-range index falls back to the first page without animation. For example, with
        // 3 cards, index 3 or -1 shows page 0. An empty list also lands here.
        if (selected in 0 until cards.size) {
            cardList.setCurrentItem(selected, true)
        } else {
            cardList.currentItem = 0
        }
    }

    override fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean) {
        val hint = title ?: getString(R.string.default_credit_card_code_hint)

        if (enabled) {
            codeBox.visible()
        } else {
            codeBox.gone()
        }

        if (icon) {
            codeIcon.visible()
        } else {
            codeIcon.gone()
        }

        code.isRequired = enabled

        // The raw digits are saved and written back after changeMask, so already typed digits are
        // reapplied under the new mask.
        val rawValue = code.rawValue
        code.changeMask(mask)
        code.rawValue = rawValue
        code.setHint(hint)
    }

    /**
     * Whatever the presenter passes, including null, goes straight into the field's raw value.
     */
    override fun fillCardCode(s: String?) {
        code.rawValue = s
    }

    override fun setFooterPrice(cart: Cart) {
        priceFooter.setCart(cart)
    }

    override fun setInstallmentOptionsVisibility(visible: Boolean) {
        if (visible) {
            installmentBox.visible()
        } else {
            installmentBox.gone()
        }
    }

    override fun showRequireInstallmentSelection() {
        val error = MibevelDialog(context, MibevelDialog.Type.ERROR)
        error.setTitle(R.string.title_oops)
        error.setDescription(R.string.error_installments_not_found)
        error.setIconVisibility(false)

        error.show()
    }

    /**
     * Only the chosen Installment goes to the presenter; the position from the dialog is not used.
     */
    override fun openInstallmentOptions(options: List<Installment>, selected: Int) {
        val dialog = CheckoutChooseCardInstallmentDialog(context, options, selected)
        dialog.setListener(object : CheckoutChooseCardInstallmentDialog.Listener {
            override fun onSelect(position: Int, item: Installment) {
                presenter.selectInstallment(item)
            }
        })

        dialog.show()
    }

    override fun showSelectedInstallment(selectedInstallment: Installment?) {
        // With no selection, the generic installment label replaces any previously formatted
        // value.
        if (selectedInstallment == null) {
            installment.setText(R.string.label_installment_text)
        } else {
            installment.text = InstallmentHelper.getFormattedInstallment(context, selectedInstallment)
        }
    }

    override fun onFinishApplySelectedCard(
        position: Int,
        method: PaymentMethodViewModel,
        selectedInstallment: Installment?
    ) {
        // The position and payment method are always written, the installment only when present,
        // and the result is always RESULT_OK.
        val result = Intent()
        result.putExtra(EXTRA_CARD_POSITION, position)
        result.putJsonExtra(EXTRA_SELECTED_PAYMENT, method)

        if (selectedInstallment != null) {
            result.putJsonExtra(EXTRA_SELECTED_INSTALLMENT, selectedInstallment)
        }

        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun showCreditCardDialogSuccess() {
        val modal = MibevelDialog(this, MibevelDialog.Type.SUCCESS)

        with(modal) {
            setTitle(R.string.label_success)
            setTitleColor(R.color.success_dialog)
            setDescription(R.string.dialog_deleted_credit_card)
            // Pressing OK closes this whole screen, not only the dialog. The error dialog below
            // has no such listener, so the user stays on the screen.
            setOnOkClickListener {
                finish()
            }

            show()
        }
    }

    override fun showCreditCardDialogError() {
        val modal = MibevelDialog(this, MibevelDialog.Type.ERROR)

        with(modal) {
            setTitleColor(R.color.error_dialog)
            setTitle(R.string.label_error)
            setDescription(R.string.dialog_deleted_credit_card_error)

            show()
        }
    }

    private fun onSelectInstallmentClick() {
        presenter.openInstallmentOptions()
    }

    private fun onApplyClick() {
        if (isValid()) {
            // The code is sent only when required. Otherwise null is passed, so the presenter gets
            // no code for cards that don't ask for one.
            presenter.applySelectedCard(if (code.isRequired) code.rawValue else null)
        }
    }
}
