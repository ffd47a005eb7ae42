/*
 * Shows the credit-card payment methods a subscription can switch to, reusing the shared choose
 * screen to list and apply them. It reads the subscription from a JSON intent extra and closes at
 * once if that fails; otherwise it hands the subscription to its presenter, which calls back
 * setOptionsList and close.
 */
package br.com.mibevel.subscription.presentation.choose.creditcard

import android.os.Bundle

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity

import com.google.gson.Gson

class SubscriptionChooseCreditCardActivity : SubscriptionChooseActivity(), SubscriptionChooseCreditCardContract.View {
    override fun onCreate(savedInstanceState: Bundle?) {
        val presenter: SubscriptionChooseCreditCardPresenter
        presenter = SubscriptionChooseCreditCardPresenter(this)
        this.presenter = presenter

        super.onCreate(savedInstanceState)
        setTitle(R.string.label_choose_credit_card)

        // A missing extra becomes an empty string, which Gson parses to null; malformed JSON is
        // caught and also yields null.
        val subscription = this.intent?.let {
            try {
                Gson().fromJson(it.getStringExtra("SubscriptionExtra")?: "",
                        DTOSubscriptionGroup::class.java)
            } catch (ignore: Exception) {
                null
            }
        }

        if (subscription == null){
            finish()
            return
        }

        title.setText(R.string.title_choose_subscription_credit_card)
        applyButton.setText(R.string.button_save)
        presenter.init(subscription)
    }

    override fun setOptionsList(options: List<DTOSubscriptionPaymentMethod>, selected: Int, none: Any?) {
        setOptionsList(options.map {
            // Each row joins the system name with the card number stripped of every asterisk, so a
            // masked "**** 1234" shows as " 1234".
            getString(R.string.label_subscription_credit_card_concat, it.systemName,
                    it.account?.cardNumber?.replace("*", ""))
        }, selected)
    }

    override fun close() {
        finish()
    }
}
