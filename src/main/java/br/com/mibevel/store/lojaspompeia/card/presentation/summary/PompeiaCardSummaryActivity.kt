/*
 * Shows a card's summary screen: the credit limit, the selected person, and tabs that switch
 * between an extract list and a payments list. The activity takes the View role and passes each
 * user action and tab change to the presenter; the presenter answers through the show and open
 * callbacks, which fill text views or swap a fresh fragment into the tab content area. Three
 * PompeiaCardViewNotifier streams are subscribed in onCreate to trigger reloads or tab switches,
 * and they are disposed in onDestroy. The presenter's init runs only after every listener and
 * subscription is in place.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.manager.PompeiaCardViewNotifier
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.extract.PompeiaCardExtractDetailActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment.PompeiaCardPaymentDetailActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.PompeiaCardPaymentActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract.PompeiaCardSummaryExtractFragment
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.payments.PompeiaCardSummaryPaymentsFragment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.Disposable

/**
 * The dialog listener delivers person picks through onSelect, and the two fragment listeners
 * deliver row taps that open the extract or payment detail screens.
 */
class PompeiaCardSummaryActivity : MibevelBaseActivity(),
        PompeiaCardSummaryContract.View,
        PompeiaCardSummaryChangePersonDialog.Listener,
        PompeiaCardSummaryExtractFragment.Listener,
        PompeiaCardSummaryPaymentsFragment.Listener {

    /**
     * Tab positions as used by getTabAt and selectedTabPosition; any other position falls through
     * the when blocks and nothing is requested.
     */
    companion object {
        private const val TAB_EXTRACT = 0
        private const val TAB_PAYMENT = 1
    }

    /**
     * Subscriptions are kept only so onDestroy can dispose them and stop the singleton notifier
     * from calling into a finished activity.
     */
    private var disposableChangeToExtractList: Disposable? = null
    private var disposableChangeToPaymentList: Disposable? = null
    private var disposableUpdate: Disposable? = null
    /**
     * Set only through showPendingPaymentAlert and read when opening the payment screen, so it
     * stays false until the presenter reports.
     */
    var hasPending = false
    /**
     * Set when an update notification arrives while the screen is not visible, and cleared the
     * first time onResume reloads.
     */
    private var reloadOnResume: Boolean = false

    /**
     * Built with this as its view when the activity is constructed, so callbacks can reach the
     * views only after onCreate has set the layout.
     */
    private val presenter: PompeiaCardSummaryContract.Presenter = PompeiaCardSummaryPresenter(this)

    /**
     * Each lazy lookup runs findViewById on first access, so these views must not be touched
     * before setContentView in onCreate.
     */
    private val limit = object {
        val total: TextView by lazy {
            findViewById<TextView>(R.id.card_summary_limit_total)
        }
        val used: TextView by lazy {
            findViewById<TextView>(R.id.card_summary_limit_used)
        }
        val available: TextView by lazy {
            findViewById<TextView>(R.id.card_summary_limit_available)
        }
    }

    /**
     * Name label and change button, grouped the same way as the limit views and also resolved
     * lazily.
     */
    private val person = object {
        val title: TextView by lazy {
            findViewById<TextView>(R.id.card_summary_client_name)
        }
        val change: Button by lazy {
            findViewById<Button>(R.id.card_summary_client_change)
        }
    }

    private val tabs: TabLayout by lazy {
        findViewById<TabLayout>(R.id.card_summary_tabs)
    }

    private val paymentButton: MibevelButton by lazy {
        findViewById<MibevelButton>(R.id.card_summary_pay_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pompeia_card_summary)
        setTitle(R.string.activity_pompeia_card_summary_title)
        setDisplayHomeAsUpEnabled(true)

        tabs.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteColor))
        tabs.setTabTextColors(
                ContextCompat.getColor(context, R.color.text_default),
                ContextCompat.getColor(context, R.color.blackColor)
        )
        tabs.setSelectedTabIndicatorColor(mibevelTheme.buttonPrimaryColor.formattedColor)
        // Only onTabSelected acts, and it reads selectedTabPosition rather than the tab argument;
        // reselecting the current tab does nothing.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                when (tabs.selectedTabPosition) {
                    TAB_EXTRACT -> presenter.onSelectExtract()
                    TAB_PAYMENT -> presenter.onSelectPayments()
                }
            }
        })

        // The safe call skips pull-to-refresh if the layout has no such view; the spinner is
        // cleared at once, before the reload starts.
        findViewById<SwipeRefreshLayout>(R.id.card_summary_refresh)?.apply {
            setOnRefreshListener {
                this.isRefreshing = false
                presenter.reload()
            }
        }

        paymentButton.setOnClickListener { onPayInstallmentsClick() }
        person.change.setOnClickListener { onChangePersonClick() }
        // Reload right away when visible, otherwise defer until the next onResume
        disposableUpdate = PompeiaCardViewNotifier.update.subscribe {
            if (isVisible) {
                presenter.reload()
            } else {
                reloadOnResume = true
            }
        }
        // Selecting the tab fires onTabSelected, which asks the presenter for that list; if the
        // tab is already selected, TabLayout reports a reselect instead and no list is requested.
        disposableChangeToExtractList = PompeiaCardViewNotifier.changeToExtractList
                .subscribe {
                    tabs.getTabAt(TAB_EXTRACT)?.select()
                }
        disposableChangeToPaymentList = PompeiaCardViewNotifier.changeToPaymentList
                .subscribe {
                    tabs.getTabAt(TAB_PAYMENT)?.select()
                }
        // Called last so that anything the presenter pushes back lands on views whose listeners
        // are already wired.
        presenter.init()
    }

    override fun onResume() {
        super.onResume()

        // Runs a reload that was deferred because an update arrived while the screen was hidden.
        if (reloadOnResume) {
            reloadOnResume = false
            presenter.reload()
        }

        // Asks again for the current tab's data on each resume, including the first one after
        // onCreate, so the tab content is rebuilt when the user returns.
        when (tabs.selectedTabPosition) {
            TAB_EXTRACT -> presenter.onSelectExtract()
            TAB_PAYMENT -> presenter.onSelectPayments()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops all three subscriptions.
        disposableUpdate?.dispose()
        disposableChangeToExtractList?.dispose()
        disposableChangeToPaymentList?.dispose()
    }

    override fun closeDueNotLogged() {
        finish()
    }

    override fun openChangePersonDialog(options: List<DTOCardPerson>, selected: Int) {

        // The first entry (null person) stands for "all persons", so indices shift by one
        val contents = mutableListOf<PompeiaCardSummaryChangePersonDialog.Content>()
        contents.add(PompeiaCardSummaryChangePersonDialog.Content(null))
        contents.addAll(options.map { PompeiaCardSummaryChangePersonDialog.Content(it) })

        // The dialog's index is shifted by one to match the extra leading entry: a selected value
        // of 0 highlights index 1, the first real person, and -1 highlights index 0, the null
        // entry.
        PompeiaCardSummaryChangePersonDialog(context, contents, selected + 1).apply {
            listener = this@PompeiaCardSummaryActivity
            show()
        }
    }

    override fun showChangePersonButton(enabled: Boolean) {
        if (enabled) {
            person.change.visible()
        } else {
            person.change.gone()
        }
    }

    /**
     * A null person shows the all-persons label instead of a name.
     */
    override fun showSelectedPerson(p: DTOCardPerson?) {
        p?.let {
            person.title.text = it.name
        } ?: person.title.setText(R.string.activity_pompeia_card_summary_all_person)
    }

    /**
     * All three amounts go through the same PriceFormatter, so they share one currency format.
     */
    override fun showCreditLimit(total: Float, used: Float, available: Float) {
        limit.total.text = PriceFormatter.format(total)
        limit.used.text = PriceFormatter.format(used)
        limit.available.text = PriceFormatter.format(available)
    }

    /**
     * Data is dropped unless the screen is visible and the extract tab is current; otherwise a new
     * fragment replaces whatever the content area holds.
     */
    override fun showExtract(extracts: List<CardPersonExtractViewModel>?) {
        if (isVisible && tabs.selectedTabPosition == TAB_EXTRACT) {
            PompeiaCardSummaryExtractFragment.newInstance().also {
                it.extracts = extracts
            }.also {
                setContentFragment(it)
            }
        }
    }

    /**
     * Same guard as showExtract, applied to the payments tab.
     */
    override fun showPayments(payments: List<CardPersonPaymentViewModel>?) {
        if (isVisible && tabs.selectedTabPosition == TAB_PAYMENT) {
            PompeiaCardSummaryPaymentsFragment.newInstance().also {
                it.payments = payments
            }.also {
                setContentFragment(it)
            }
        }
    }

    /**
     * The position is ignored, and a null person from the leading entry is passed on to the
     * presenter as is.
     */
    override fun onSelect(position: Int, item: PompeiaCardSummaryChangePersonDialog.Content) {
        presenter.selectPerson(item.person)
    }

    override fun onClickExtractInstallment(installment: DTOCardExtractInstallment) {
        val intent = Intent(context, PompeiaCardExtractDetailActivity::class.java)
        // The installment is serialized as JSON under the key ExtraExtract.
        intent.putJsonExtra("ExtraExtract", installment)
        startActivity(intent)
    }

    /**
     * Works like the extract case, with the payment under the key ExtraPayment.
     */
    override fun onClickPayment(payment: DTOCardPayment) {
        val intent = Intent(context, PompeiaCardPaymentDetailActivity::class.java)
        intent.putJsonExtra("ExtraPayment", payment)
        startActivity(intent)
    }

    /**
     * When disabled, the button is recolored with the disabled_item color as well as made
     * unclickable.
     */
    override fun setPaymentButtonEnabled(enabled: Boolean) {
        paymentButton.isEnabled = enabled

        if (enabled) {
            paymentButton.setColor(UIColor.BUY)
        } else {
            paymentButton.setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.disabled_item))
        }
    }

    /**
     * Sends the extracts as JSON together with the last pending flag reported by the presenter.
     */
    override fun openPayInstallments(extracts: List<CardPersonExtractViewModel>) {
        val intent = Intent(context, PompeiaCardPaymentActivity::class.java)
        intent.putJsonExtra("ExtraExtracts", extracts)
        intent.putExtra("ExtraPendingPayments", hasPending)
        startActivity(intent)
    }

    private fun onChangePersonClick() {
        presenter.onClickChangePerson()
    }

    private fun onPayInstallmentsClick() {
        presenter.onClickPayInstallments()
    }

    /**
     * Replace removes any fragment already in the container, so each tab switch or reload shows
     * only the newest list.
     */
    private fun setContentFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.card_summary_tab_content, fragment)
        }.commit()
    }

    /**
     * Only stores the flag for openPayInstallments; nothing is displayed here.
     */
    override fun showPendingPaymentAlert(hasPending: Boolean) {
        this.hasPending = hasPending
    }
}
