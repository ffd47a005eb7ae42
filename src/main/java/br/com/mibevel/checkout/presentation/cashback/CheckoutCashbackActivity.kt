/*
 * Lets a logged-in customer choose how much of their cashback balance to apply to the current
 * cart, and hands that choice back to the calling screen as an activity result. On creation it
 * checks connectivity and binds the views. It then either asks the presenter for the balance or
 * first launches login, retrying the balance request when login returns RESULT_OK and closing
 * otherwise. The presenter answers through the View contract, and the balance it reports becomes
 * the limit that every edit of the amount field is checked against. Confirming returns RESULT_OK
 * with the client document and typed amount, while confirmed removal returns RESULT_CANCELED with
 * only the document.
 */
package br.com.mibevel.checkout.presentation.cashback

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.cashback.CashbackHelper
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.toCurrency
import br.com.mibevel.utils.ui.extensions.toCurrencyFloat
import br.com.mibevel.utils.ui.fields.common.BasePriceFieldHelper
import com.google.android.material.textfield.TextInputEditText

/**
 * Activity responsible for switching to payment with cashback.
 */
class CheckoutCashbackActivity : MibevelBaseActivity(), CheckoutCashbackContract.View {

    //region Params
    companion object {
        /**
         * Result extra key for the amount from the input field, sent as a Float parsed from its
         * currency text.
         */
        const val EXTRA_VALUE = "value"
        /**
         * Result extra key for the logged-in client's document, which is null when no client is
         * stored.
         */
        const val EXTRA_CODE = "code"

        /**
         * Passed when launching login, but onActivityResult branches only on the result code, not
         * on this value.
         */
        private const val REQUEST_CODE_LOGIN = 1
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate.
     */
    private val primaryColor = mibevelTheme.mibevelColor.getFormattedColor()
    private val presenter: CheckoutCashbackContract.Presenter = CheckoutCashbackPresenter(this)
    /**
     * Read once at construction and used for the shown total and the pre-filled amount, while
     * balance requests fetch the cart from CartManager again.
     */
    private val cart: Cart? = CartManager.getCart()

    //Views
    private lateinit var textBalanceAvailable: TextView
    private lateinit var inputValue: TextInputEditText
    private lateinit var textValuePrice: TextView
    private lateinit var btnInfo: Button
    private lateinit var btnUse: Button
    /**
     * Stays 0 until setTextsBalance runs, so any positive amount typed before the balance arrives
     * is flagged as too high.
     */
    private var balanceCashbackLimit: Float = 0f
    private lateinit var basePriceFieldHelper: BasePriceFieldHelper




    //endregion

    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_cashback)

        title = resources.getString(R.string.paymento_cashback)

        this.setDisplayHomeAsUpEnabled(true)
        init()
    }

    /**
     * The only activity launched from here is login, so any result other than RESULT_OK, such as
     * backing out of login, closes this screen as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                presenter.getCashbackBalance(ClientUtils.get()?.document, CartManager.getCart())
            }
            else -> finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cashback_remove, menu)
        // Tints every menu icon with the primary color; mutate keeps the tint from spreading to
        // other users of the same drawable.
        if (null != menu) {
            val size = menu.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                //for applying a color filter to the icon
                val drawable = item.icon
                drawable?.colorFilter
                if (drawable != null) drawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Removal is not applied directly; it first goes through the confirmation dialog.
        return if (item.itemId == R.id.btn_remove_cashback) {
            openDialogRemoveCashback()
            true
        } else super.onOptionsItemSelected(item)
    }
    //endregion

    //region methods
    private fun init() {
        // Without a network, showToastError reports the error and finishes, so the views are never
        // bound.
        when {
            !Methods.isNetworkConnected(context) -> showToastError(MibevelError(-2))
            else -> {
                loadEssentials()
                // loadEssentials must run first, because setTextsBalance writes to views that are
                // bound there.
                if (isLogged()) presenter.getCashbackBalance(ClientUtils.get()?.document, CartManager.getCart())
                else startActivityForResult(Intent(context, LoginActivity::class.java), REQUEST_CODE_LOGIN)
            }
        }
    }

    private fun isLogged() = ClientUtils.get() != null

    private fun loadEssentials() {

        textBalanceAvailable = findViewById(R.id.text_balance_available)
        inputValue = findViewById(R.id.input_value)
        textValuePrice = findViewById(R.id.text_value_price)
        btnInfo = findViewById(R.id.btn_info)
        btnUse = findViewById(R.id.btn_use)
        textBalanceAvailable.setTextColor(primaryColor)

        btnInfo.setOnClickListener {
            showInfoDialog()
        }

        btnUse.setOnClickListener {
            useCashback()
        }

        // Shows the cart total, or zero in currency format when there is no cart or no total.
        textValuePrice.text = cart?.total?.toCurrency() ?: 0F.toCurrency()

        basePriceFieldHelper = BasePriceFieldHelper(inputValue)
        // The helper gets the field's current text before the field is pre-filled below.
        basePriceFieldHelper.setRawValue(inputValue.text.toString())

        // Pre-fills the amount already applied as cashback on the cart, only if it is positive.
        if (getCashbackValue() > 0) {
            inputValue.setText(getCashbackValue().toCurrency())
        }

        inputValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With a limit of 50, typing 60 sets the error and disables the button, and typing
                // 40 afterwards re-enables it.
                if (balanceCashbackLimit < s.toString().toCurrencyFloat()) {
                    inputValue.error = "Por favor, informe um valor menor que o valor máximo"
                    disableUseButton()
                } else if (!btnUse.isEnabled) {
                    enableUseButton()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Every error path closes the screen, and a null error is replaced with MibevelError(-1).
     */
    override fun showToastError(error: MibevelError?) {
        showError(error ?: MibevelError(-1))
        finish()
    }

    /**
     * The shown balance also becomes the upper bound used by the text watcher.
     */
    override fun setTextsBalance(value: Float) {
        textBalanceAvailable.text = value.toCurrency()
        balanceCashbackLimit = value
    }

    override fun disableUseButton() {
        btnUse.isEnabled = false
        btnUse.alpha = 0.5F
    }

    override fun enableUseButton() {
        btnUse.isEnabled = true
        btnUse.alpha = 1F
    }

    /**
     * Uses the first gift card in the cart's payment whose provider matches the configured
     * cashback provider, or 0 when there is no cart, payment or matching card.
     */
    private fun getCashbackValue(): Float {
        return cart?.payment?.giftCards?.firstOrNull {
            CheckoutCashbackHelper.getValidateCashback(it)
        }?.value ?: 0.0F
    }


    /**
     * The amount is read as typed, so it passes only the watcher's check against the balance
     * limit.
     */
    private fun useCashback() {
        val intent = Intent()
        intent.putExtra(EXTRA_CODE, ClientUtils.get()?.document)
        intent.putExtra(EXTRA_VALUE, getValue())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Sending RESULT_CANCELED with the document and no amount is how removal is told apart from a
     * confirmed use.
     */
    private fun removeCashback() {
        val intent = Intent()
        intent.putExtra(EXTRA_CODE, ClientUtils.get()?.document)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Reads checkoutText from the store's cashback configuration, giving an empty description when
     * the config or key is absent.
     */
    private fun getDescriptionDialogInfo(): String {
        val config = StoreConfig.getJsonObject(ConfigurationEnum.cashback)
        return config?.get("checkoutText")?.asString ?: ""
    }

    /**
     * Uses the same parsing as the watcher, so the returned value matches what was validated.
     */
    private fun getValue(): Float = inputValue.text.toString().toCurrencyFloat()


    private fun showInfoDialog() {
        MibevelDialog(this, MibevelDialog.Type.INFORMATION).apply {
            setTitle(R.string.info_balance)
            setDescription(getDescriptionDialogInfo())
            setOkText(R.string.label_continue_evaluation_dialog)
        }.show()
    }

    /**
     * Not cancelable, so only the two buttons close it, and only OK removes the cashback.
     */
    private fun openDialogRemoveCashback() {
        MibevelDialog(context, MibevelDialog.Type.WARNING).apply {
            setCancelable(false)
            setTitle(CashbackHelper.getPaymentTitle())
            setDescription(CashbackHelper.getTextPaymentText())
            setOkText(R.string.yes_text)
            setCancelText(R.string.label_cancel)
            setOnOkClickListener {
                removeCashback()
            }
            setOnCancelClickListener {
                dismiss()
            }
        }.show()
    }
    //endregion
}
