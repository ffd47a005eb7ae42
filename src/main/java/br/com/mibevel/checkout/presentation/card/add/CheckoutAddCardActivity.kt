/*
 * Collects a card's number, holder name, expiry and brand, previews them as they are typed, and
 * saves the card to the cart through CartPaymentManager. The payment option's methods give the
 * brands to offer. A card passed for editing prefills the fields and the brand. Every field change
 * and brand tap rebuilds a CreditCard from the fields and hands it to both previews. Saving
 * validates every field first and, on success, returns the added card's position to the caller.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardBrandView
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.Mask
import com.google.gson.Gson
import java.util.Calendar

/**
 * A new card (or the card of ExtraPaymentCard, to change) of one of the option's brands, saved
 * among the client's cards; the answer's ExtraCardPosition is its position among the cart's cards.
 */
class CheckoutAddCardActivity : MibevelBaseActivity() {

    private val paymentManager = CheckoutPaymentManager.getInstance()
    /**
     * Lazy, because findViewById only finds these views after setContentView in onCreate.
     */
    private val preview by lazy { findViewById<CreditCardView>(R.id.checkout_add_card_preview) }
    private val number by lazy { findViewById<EditText>(R.id.checkout_add_card_number) }
    private val name by lazy { findViewById<EditText>(R.id.checkout_add_card_name) }
    private val validate by lazy { findViewById<EditText>(R.id.checkout_add_card_validate) }
    private val brand by lazy { findViewById<CreditCardBrandView>(R.id.checkout_add_card_brand) }
    private val brandError by lazy { findViewById<TextView>(R.id.checkout_add_card_brand_error) }

    /**
     * The adapter only reports taps; this listener stores the tapped brand's index as the
     * selection, clears the brand error and refreshes the previews.
     */
    private val brands: CheckoutAddCardBrandAdapter = CheckoutAddCardBrandAdapter(paymentManager, object : CheckoutAddCardBrandAdapter.Listener {
        override fun onSelectBrand(option: PaymentCardBrandViewModel) {
            brands.selected = brands.options.indexOf(option)
            brandError.text = null
            updatePreview()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_add_card)
        setTitle(R.string.title_activity_add_card)
        setDisplayHomeAsUpEnabled(true)

        val option = read(EXTRA_PAYMENT_OPTION, PaymentOptionViewModel::class.java)
        val card = read(EXTRA_PAYMENT_CARD, PaymentCardOptionViewModel::class.java)?.card

        // Several methods can share a brand, so brand codes are made unique before each gets its
        // icon and name.
        brands.options = option?.methods.orEmpty().map { it.method.brand }.distinct()
            .map { PaymentCardBrandViewModel(paymentManager.getBrandCardIcon(it), CreditCard.Brand.getBrandName(it), it) }
        findViewById<RecyclerView>(R.id.checkout_add_card_brands).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = brands
        }

        Mask.insert(number, getString(R.string.mask_credit_card_number))
        Mask.insert(validate, getString(R.string.mask_credit_card_validate))
        card?.let {
            number.setText(it.cardNumber)
            name.setText(it.holderName)
            validate.setText(it.dueDate)
            // When the edited card's brand is not among the option's brands this gives -1, so the
            // client must pick one before saving.
            brands.selected = brands.options.indexOfFirst { o -> o.brand == it.brand }
        }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updatePreview()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        // The watcher is attached after the fields are prefilled, so the explicit updatePreview
        // below covers the prefilled values.
        listOf(number, name, validate).forEach { it.addTextChangedListener(watcher) }
        updatePreview()

        findViewById<TextView>(R.id.checkout_add_card_save).setOnClickListener { save() }
    }

    /**
     * A missing or unparsable extra yields null instead of an exception.
     */
    private fun <T> read(extra: String, type: Class<T>): T? = try {
        Gson().fromJson(intent.getStringExtra(extra) ?: "", type)
    } catch (e: Exception) {
        null
    }

    private fun typed() = CreditCard().apply {
        cardNumber = Mask.unmask(number.text.toString())
        holderName = name.text.toString().trim()
        dueDate = validate.text.toString()
        // With no brand selected the card carries brand 0.
        brand = brands.options.getOrNull(brands.selected)?.brand ?: 0
    }

    private fun updatePreview() {
        val card = typed()
        preview.setCard(card)
        brand.setCard(card)
    }

    /**
     * An expiry "MM/YY" whose month has not ended.
     */
    private fun isValidDate(text: CharSequence): Boolean {
        // The first two characters are the month and everything after the "MM/" separator is a
        // two-digit year, taken as 20YY.
        val month = text.take(2).toString().toIntOrNull() ?: return false
        val year = text.drop(3).toString().toIntOrNull()?.plus(2000) ?: return false
        val now = Calendar.getInstance()
        // Months are compared as year × 12 + month; Calendar.MONTH is zero-based, hence the +1.
        // For "07/29" the card value is 2029 × 12 + 7 = 24355, and it stays valid through the
        // whole of its expiry month.
        return month in 1..12 && year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
    }

    private fun isValid(): Boolean {
        // Each check gets the running result and passes its own result on, so every field is
        // checked even after one fails.
        var valid = number.validate({ Mask.unmask(it.toString()).length == 16 }, true, R.string.error_credit_card_number_invalid)
        valid = name.validate({ it.isNotBlank() }, valid, R.string.error_credit_card_name_empty)
        // The length of 5 is checked before isValidDate, so the substrings are only parsed for a
        // full "MM/YY".
        valid = validate.validate({ it.length == 5 && isValidDate(it) }, valid, R.string.error_credit_card_validate_invalid)
        // The brand check is separate because brands are a list, not a text field; it also fails
        // the save.
        if (brands.selected < 0) {
            brandError.setText(R.string.error_credit_card_brand_empty)
            valid = false
        }
        return valid
    }

    private fun save() {
        if (!isValid()) return
        showLoadingDialog()
        CartPaymentManager.getInstance().addCard(typed(), ServiceObserver.create<Cart>({ cart ->
            dismissLoadingDialog()
            // The new card is taken to be the last of the cart's cards; an empty list gives -1,
            // which the choose-card presenter treats as no card added.
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CARD_POSITION, cart.payment.creditCards.orEmpty().size - 1))
            finish()
        }, {
            dismissLoadingDialog()
            showError(it)
        }))
    }

    companion object {
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
        const val EXTRA_PAYMENT_CARD = "ExtraPaymentCard"
        const val EXTRA_CARD_POSITION = "ExtraCardPosition"
    }
}
