/*
 * Debit card step of the card payment flow. onCreateView binds the views, prefills them from the
 * stored debit card, sets the input masks and fills the brand list with two options. The next
 * button and the keyboard Done action both lead to onNextClick. That method runs isValid, writes
 * the inputs back into the stored debit card and moves to the next step. All of this state is held
 * in one CardFields instance.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.debit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardBrandAdapter
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.base.PompeiaCardPaymentBaseFragment
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.Mask

class PompeiaCardPaymentDebitCardFragment : PompeiaCardPaymentBaseFragment() {

    companion object {
        fun newInstance() = PompeiaCardPaymentDebitCardFragment()
    }

    private lateinit var scroll: NestedScrollView

    private val card = CardFields()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pompeia_card_payment_debit_card, container, false)

        setTitle(R.string.fragment_pompeia_card_payment_debit_card_title)

        scroll = view.findViewById(R.id.pompeia_card_payment_debit_scroll)
        card.number = view.findViewById(R.id.pompeia_card_payment_debit_card_number)
        card.validate = view.findViewById(R.id.pompeia_card_payment_debit_card_validate)
        card.brand.list = view.findViewById(R.id.pompeia_card_payment_debit_card_brands)
        card.brand.error = view.findViewById(R.id.pompeia_card_payment_debit_card_brand_error)

        // The fields are prefilled from the same debit card object that onNextClick later writes
        // into.
        val debitCard = dataInterface.getDebitCard()
        card.number.setText(debitCard.cardNumber)
        card.validate.setText(debitCard.dueDate)

        card.brand.adapter = CheckoutAddCardBrandAdapter(CheckoutPaymentManager.getInstance(), object : CheckoutAddCardBrandAdapter.Listener {
            override fun onSelectBrand(option: PaymentCardBrandViewModel) {
                this@PompeiaCardPaymentDebitCardFragment.card.brand.error.gone()
                // The adapter's selection is kept as an index into options, and isValid reads -1
                // as no brand chosen.
                card.brand.adapter.selected = card.brand.adapter.options.indexOf(option)
            }
        })
        // The order of this list matters because selected indexes into it: 0 is MasterCard and 1
        // is Visa.
        card.brand.adapter.options = listOf(createMasterCardPayment(), createVisaPayment())
        card.brand.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        card.brand.list.adapter = card.brand.adapter

        Mask.insert(card.number, getString(R.string.mask_credit_card_number))
        Mask.insert(card.validate, getString(R.string.mask_credit_card_validate))

        // Done on the last field runs the same path as the next button. Returning true consumes
        // only that action.
        card.validate.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onNextClick()
                true
            } else {
                false
            }
        }

        // The safe call leaves the listener unset if the layout has no such button.
        view.findViewById<View>(R.id.pompeia_card_payment_debit_card_next_button)?.setOnClickListener { onNextClick() }

        return view
    }

    private fun onNextClick() {
        if (isValid()) {
            KeyboardHelper.hide(context, card.number)

            val debitCard = dataInterface.getDebitCard()
            // The card number is stored without its mask characters, while the due date keeps its
            // masked text.
            debitCard.cardNumber = Mask.unmask(card.number.text.toString())
            debitCard.dueDate = card.validate.text.toString()
            debitCard.brand = card.brand.adapter.options[card.brand.adapter.selected].brand

            nextStep()
        }
    }

    private fun isValid(): Boolean {
        // The masked text must be exactly as long as the mask pattern, so a partly typed number
        // fails with the invalid error.
        var valid = card.number.validate(arrayOf(
                { it.isNotEmpty() },
                { it.length == getString(R.string.mask_credit_card_number).length }
        ), true, arrayOf(
                R.string.fragment_pompeia_card_payment_debit_card_number_error_empty,
                R.string.fragment_pompeia_card_payment_debit_card_number_error_invalid
        ))
        // The earlier result is passed in, so valid becomes false if either field fails.
        valid = card.validate.validate(arrayOf(
                { it.isNotEmpty() },
                { DateFieldHelper.isValidCardValidate(it) }
        ), valid, arrayOf(
                R.string.fragment_pompeia_card_payment_debit_card_validate_error_empty,
                R.string.fragment_pompeia_card_payment_debit_card_validate_error_past_date
        ))

        // A card brand must be selected
        if (card.brand.adapter.selected == -1) {
            card.brand.error.visible()

            // The view scrolls to the brand error only when both text fields passed, which is when
            // the brand is the only problem.
            if (valid) {
                scroll.scrollVerticalTo(card.brand.error)
            }

            valid = false
        }

        return valid
    }

    /**
     * The first argument is null for both options. Only the display name and brand enum differ.
     */
    private fun createMasterCardPayment() = PaymentCardBrandViewModel(null, CreditCard.Brand.getBrandName(CreditCard.Brand.MASTERCARD), CreditCard.Brand.MASTERCARD)
    private fun createVisaPayment() = PaymentCardBrandViewModel(null, CreditCard.Brand.getBrandName(CreditCard.Brand.VISA), CreditCard.Brand.VISA)
}
