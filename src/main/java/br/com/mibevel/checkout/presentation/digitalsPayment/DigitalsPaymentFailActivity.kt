/*
 * Shows the failure screen of a digital payment and hands a result code back to the screen that
 * opened it. The message depends on the PAYMENT_TYPE extra: Pix uses the store's configured text
 * when it has one, other types share one generic text.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * A digital payment of PAYMENT_TYPE that failed or was not made in time. Back to the cart answers
 * RESULT_BACK_TO_CART (the payment screen closes too); back answers RESULT_CLOSE.
 */
class DigitalsPaymentFailActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digitals_payment_fail)
        setTitle(R.string.activity_pix_alert_title_erro)

        // A missing extra reads as NONE, which takes the generic text.
        val type = intent.getIntExtra(PAYMENT_TYPE, DigitalsPaymentType.NONE)
        findViewById<TextView>(R.id.digitals_payment_fail_description).text =
            if (type == DigitalsPaymentType.PIX) {
                // A null configured message falls back to the bundled Pix text.
                StoreConfig.getString(ConfigurationEnum.textMessageInPixError) ?: getString(R.string.activity_pix_alert_description_error)
            } else {
                getString(R.string.activity_digitals_payment_fail_description)
            }
        findViewById<TextView>(R.id.digitals_payment_fail_back_to_cart).setOnClickListener {
            // The result is set before finish so the caller receives it; the cart screen is then
            // started with RELOAD_CART set to 1.
            setResult(RESULT_BACK_TO_CART)
            finish()
            startActivity(Intent(this, CartActivity::class.java).putExtra("RELOAD_CART", 1))
        }
    }

    /**
     * Overridden so back returns RESULT_CLOSE instead of Android's default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        setResult(RESULT_CLOSE)
        finish()
    }

    companion object {
        const val PAYMENT_TYPE = "PAYMENT_TYPE"
        /**
         * Result codes apart from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell
         * these outcomes from the standard ones.
         */
        const val RESULT_BACK_TO_CART = 455
        const val RESULT_CLOSE = 456
    }
}
