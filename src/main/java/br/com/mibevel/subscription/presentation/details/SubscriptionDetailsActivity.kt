/*
 * The subscription arrives as JSON in the intent and is drawn by show, which fills each text view
 * and hides the empty ones. Each change button starts its choice screen with the current
 * subscription, all under one request code. A RESULT_OK from any of those screens marks this
 * screen's result. It then either reads the changed subscription from the answer or, when there is
 * none, fetches the client's subscriptions again and picks this one by id.
 */
package br.com.mibevel.subscription.presentation.details

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup.Status
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.address.SubscriptionChooseAddressActivity
import br.com.mibevel.subscription.presentation.choose.creditcard.SubscriptionChooseCreditCardActivity
import br.com.mibevel.subscription.presentation.choose.frequency.SubscriptionChooseFrequencyActivity
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import com.google.gson.Gson

/**
 * A subscription (ExtraSubscriptionGroup): its frequency, status, next payment, products, address
 * and card. Address, card and frequency are changed through their choice screens; once one is,
 * the screen answers RESULT_OK.
 */
class SubscriptionDetailsActivity : MibevelBaseActivity() {

    /**
     * Set in onCreate before anything reads it; onActivityResult and reload later replace it.
     */
    private lateinit var subscription: DTOSubscriptionGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_details)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_subscription_details)
        // A missing extra becomes an empty string, which Gson reads as null, and malformed JSON
        // throws; either way the screen finishes before any button is wired.
        subscription = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_SUBSCRIPTION_GROUP) ?: "", DTOSubscriptionGroup::class.java)
        } catch (e: Exception) {
            null
        } ?: run {
            finish()
            return
        }
        choose(R.id.subscription_details_change_address, SubscriptionChooseAddressActivity::class.java)
        choose(R.id.subscription_details_change_card, SubscriptionChooseCreditCardActivity::class.java)
        choose(R.id.subscription_details_change_frequency, SubscriptionChooseFrequencyActivity::class.java)
        show()
    }

    /**
     * The click reads subscription when it happens, so after a change the next choice screen gets
     * the updated one.
     */
    private fun choose(button: Int, screen: Class<*>) = findViewById<View>(button).setOnClickListener {
        startActivityForResult(Intent(this, screen).putJsonExtra(SubscriptionChooseActivity.SUBSCRIPTION_EXTRA, subscription), REQUEST_CHOOSE)
    }

    /**
     * The address and card screens answer the changed subscription; the frequency screen answers
     * none, so the subscription is loaded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CHOOSE || resultCode != RESULT_OK) return
        // Set before the answer is read, so the caller learns of the change even if the reload
        // below fails.
        setResult(RESULT_OK)
        val changed = data?.getStringExtra(SubscriptionChooseActivity.SUBSCRIPTION_EXTRA)
        if (changed == null) {
            reload()
            return
        }
        subscription = Gson().fromJson(changed, DTOSubscriptionGroup::class.java)
        show()
    }

    private fun reload() {
        // Without a logged client nothing is fetched, and the values already shown stay.
        val email = ClientUtils.get()?.email ?: return
        showLoadingDialog()
        SubscriptionManager.instance.getSubscriptions(email, ServiceObserver.create<List<DTOSubscriptionGroup>>({ result ->
            dismissLoadingDialog()
            // If the list lacks this id, the screen keeps what it already shows.
            result.firstOrNull { it.id == subscription.id }?.let {
                subscription = it
                show()
            }
        }, { error ->
            dismissLoadingDialog()
            showError(error)
        }))
    }

    private fun show() {
        // A missing plan or frequency gives null, which hides the row.
        text(R.id.subscription_details_frequency, subscription.plan?.frequency?.let { getString(R.string.label_subscription_delivery_at, it.interval.toString()) })
        // Only canceled and paused get a label; active or null status hides the row.
        text(R.id.subscription_details_status, when (subscription.status) {
            Status.CANCELED -> getString(R.string.label_subscription_status_canceled)
            Status.PAUSED -> getString(R.string.label_subscription_status_paused)
            else -> null
        })
        // With no next date the formatter gets an empty string. The payment line shows only for a
        // non-empty formatted date on a subscription that is not canceled.
        val next = DateFormatter.format(this, subscription.schedule?.next ?: "", DateFormatter.Type.DATE_ONLY)
        text(R.id.subscription_details_payment, next.takeIf { it.isNotEmpty() && subscription.status != Status.CANCELED }
            ?.let { getString(R.string.label_subscription_next_payment_at, it) })
        text(R.id.subscription_details_products, subscription.products.orEmpty()
            .joinToString("\n") { getString(R.string.label_subscription_product, it.quantity, it.skuName ?: it.name) })
        text(R.id.subscription_details_address, subscription.shipping?.stringAddress)
        text(R.id.subscription_details_card, subscription.paymentMethod?.let {
            // Stars are stripped from the masked number, so "****1234" becomes "1234".
            getString(R.string.label_subscription_credit_card_concat, it.systemName, it.account?.cardNumber?.replace("*", ""))
        })
    }

    private fun text(id: Int, value: String?) = findViewById<TextView>(id).apply {
        text = value
        // Visibility follows the text, so rows without data disappear.
        visible = !value.isNullOrEmpty()
    }

    companion object {
        const val EXTRA_SUBSCRIPTION_GROUP = "ExtraSubscriptionGroup"
        /**
         * Shared by all three choice screens, so onActivityResult handles their answers alike.
         */
        private const val REQUEST_CHOOSE = 0x5B
    }
}
