/*
 * Shows the promissory payment screen and hands its work to PromissoryPaymentPresenter. It reads a
 * PaymentOptionViewModel sent as JSON in the launching intent and fills a description from store
 * configuration. The presenter shows the cart footer, and each button tap submits the parsed
 * option. The presenter answers through showFooter and onApplySuccess, and onApplySuccess returns
 * RESULT_OK to the caller and closes the screen.
 */
package br.com.mibevel.checkout.presentation.promissoryCredit

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson

class PromissoryPaymentActivity : MibevelBaseActivity(), PromissoryPaymentContract.View {
    override fun onApplySuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * These lazy lookups run on first access, which must come after setContentView in onCreate,
     * since before it the layout's views cannot be found.
     */
    private val promissoryTextDescription: TextView by lazy { findViewById(R.id.promissory_text_description_payment) as TextView }
    private val footer: MibevelCartPricesFooter by lazy { findViewById(R.id.promissory_footer) as MibevelCartPricesFooter }
    private val promissoryBotton: Button by lazy { findViewById(R.id.promissory_payment_button) as Button }


    private val presenter by lazy { PromissoryPaymentPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_promissory_payment)
        setTitle(R.string.label_payment_type_promissory)
        val intent = this.intent
        var paymentOption: PaymentOptionViewModel? = null
        try {
            val gson = Gson()
            // A missing extra is passed as an empty string; if parsing throws, paymentOption stays
            // null, which the presenter's applyPayment accepts.
            paymentOption = gson.fromJson(intent.getStringExtra(PAYMENT_OPTION) ?: "", PaymentOptionViewModel::class.java)
        } catch (e: Exception) {
        }
        setDisplayHomeAsUpEnabled(true)

        // This fills the footer from the repository cart before the button can trigger a payment.
        presenter.init()
        val description = StoreConfig.getString(ConfigurationEnum.promissory)
        promissoryTextDescription.text = description

        // The option is captured once in onCreate, so every tap resubmits the same parsed option.
        promissoryBotton.setOnClickListener {
            presenter.applyPayment(paymentOption)
        }

    }

    override fun showFooter(cart: Cart) {
        footer.setCart(cart)
    }

    companion object {
        /**
         * Intent extra key under which the caller passes the payment option as a JSON string.
         */
        const val PAYMENT_OPTION: String = "Payment_Option"
    }
}
