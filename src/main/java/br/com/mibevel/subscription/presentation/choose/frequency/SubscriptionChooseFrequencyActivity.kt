/*
 * Lets the client pick how often a subscription delivers, on the shared choose screen. The
 * subscription arrives as JSON in SUBSCRIPTION_EXTRA and is handed to the frequency presenter.
 * That presenter talks back through an inner view object, which turns each frequency into a text
 * label for the base list and passes loading, errors and closing to the activity.
 */
package br.com.mibevel.subscription.presentation.choose.frequency

import android.os.Bundle
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract
import com.google.gson.Gson

/**
 * Picks how often a subscription delivers. The presenter closes the screen once the frequency is
 * changed (RESULT_OK), or when the frequencies can't be loaded.
 */
class SubscriptionChooseFrequencyActivity : SubscriptionChooseActivity() {

    /**
     * Set once the options arrive. close answers RESULT_OK only after that, so a close caused by a
     * failed load returns no result.
     */
    private var loaded = false

    // The frequency view's setOptionsList takes frequencies, whose JVM signature is the base's: it is
    // answered by this object.
    private val frequencyPresenter = SubscriptionChooseFrequencyPresenter(object : SubscriptionChooseFrequencyContract.View {
        override fun showLoadingDialog() = this@SubscriptionChooseFrequencyActivity.showLoadingDialog()

        override fun dismissLoadingDialog() = this@SubscriptionChooseFrequencyActivity.dismissLoadingDialog()

        override fun showError(error: MibevelError) = this@SubscriptionChooseFrequencyActivity.showError(error)

        override fun setOptionsList(options: List<DTOSubscriptionFrequency>, selected: Int) {
            loaded = true
            // Each interval fills the label's placeholder; for example, an interval of 15 gives
            // the delivery label with "15" in it.
            this@SubscriptionChooseFrequencyActivity.setOptionsList(options.map { getString(R.string.label_subscription_delivery_at, it.interval.toString()) }, selected)
        }

        override fun close() {
            if (loaded) setResult(RESULT_OK)
            finish()
        }
    })

    /**
     * The base screen calls this presenter when an option is picked; it is the same object as
     * frequencyPresenter.
     */
    override var presenter: SubscriptionChooseContract.Presenter = frequencyPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.label_choose_frequency)
        // An absent extra becomes an empty string, which Gson reads as null, and bad JSON throws;
        // both close the screen.
        val subscription = try {
            Gson().fromJson(intent.getStringExtra(SUBSCRIPTION_EXTRA) ?: "", DTOSubscriptionGroup::class.java)
        } catch (e: Exception) {
            null
        }
        if (subscription == null) {
            finish()
            return
        }
        title.setText(R.string.title_choose_subscription_frequency)
        applyButton.setText(R.string.button_save)
        frequencyPresenter.init(subscription)
    }
}
