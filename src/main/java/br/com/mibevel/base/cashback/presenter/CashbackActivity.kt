/*
 * Shows a user's cashback balance, pending amount and expiring amount with its day count, and gets
 * those values from a presenter through the View contract. onCreate sets the layout and title,
 * then init checks connectivity. When offline, it reports error -2 and closes. When online, it
 * binds and colours the text views, makes the learn-more text open a web-view redirect, and only
 * then asks the presenter to load data. The presenter calls back the setters, which write into the
 * bound views, or it calls showToastError, which shows the error and finishes the activity.
 */
package br.com.mibevel.base.cashback.presenter

import android.os.Bundle
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.cashback.CashbackHelper
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Redirect

class CashbackActivity : ToolbarActivityHelper(), CashbackContract.View {

    private lateinit var textValuePending: TextView
    private lateinit var textBalanceAvailable: TextView
    private lateinit var textValueExpire: TextView
    private lateinit var textDays: TextView
    private lateinit var textClickHere: TextView
    private lateinit var textCashback: TextView

    private val primaryColor = mibevelTheme.mibevelColor.formattedColor

    /**
     * Built during construction with this activity as its view, so it exists before onCreate, but
     * the setters it calls need the views bound in loadEssentials.
     */
    private val presenter: CashbackContract.Presenter = CashbackPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashback)
        title = CashbackHelper.getTitleProfile()
        setDisplayHomeAsUpEnabled(true)
        init()
    }

    private fun init() {
        if (!Methods.isNetworkConnected(context)) {
            // -2: no network connection
            showToastError(MibevelError(-2))
        } else {
            // Must run before the fetch, because the setters write to lateinit views and any
            // callback before binding would throw UninitializedPropertyAccessException.
            loadEssentials()
            presenter.fetchLoadEssentials()
        }
    }

    private fun loadEssentials() {
        textClickHere = findViewById(R.id.text_click_here)
        textBalanceAvailable = findViewById(R.id.text_balance_available)
        textDays = findViewById(R.id.text_days)
        textValueExpire = findViewById(R.id.text_value_expire)
        textValuePending = findViewById(R.id.text_value_pending)
        textCashback = findViewById(R.id.text_cashback)

        textClickHere.setTextColor(primaryColor)
        textBalanceAvailable.setTextColor(primaryColor)
        textValuePending.setTextColor(primaryColor)
        textClickHere.setTextColor(primaryColor)

        textCashback.text = CashbackHelper.getTextProfile()

        // The link is not handled here: it is wrapped in a Redirect and passed to
        // RedirectEvaluator.
        textClickHere.setOnClickListener { openWebView(CashbackHelper.getLearnMoreLink()) }
    }

    private fun openWebView(url: String) {
        val redirect = Redirect()
        redirect.contentUrl = url
        // 53: web view redirect type
        redirect.type = 53
        RedirectEvaluator.evaluate(this, redirect)
    }

    override fun setTextsBalance(textBalanceAvailable: String) {
        this.textBalanceAvailable.text = textBalanceAvailable
    }

    override fun setTextsExpire(textValueExpire: String) {
        this.textValueExpire.text = textValueExpire
    }

    override fun setTextPending(textValuePending: String) {
        this.textValuePending.text = textValuePending
    }

    override fun setTextDays(text: Int) {
        // The day count fills the second format argument of the string resource, and the first
        // argument gets an empty string.
        textDays.text = getString(R.string.in_the_next_days, "", text)
    }

    /**
     * A null error falls back to MibevelError(-1), and any error finishes the activity.
     */
    override fun showToastError(error: MibevelError?) {
        showError(error ?: MibevelError(-1))
        finish()
    }
}
