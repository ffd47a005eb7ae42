/*
 * Lets the user turn a cart item, or a product SKU with a quantity, into a subscription by picking
 * one option from a radio list. onCreate parses the inputs from intent extras and hands them to
 * the presenter, which fills the list through setOptionsList. The apply button stays disabled
 * until a radio is checked, and a click then passes the checked position to selectOption. finish()
 * is rerouted to the presenter, and only close() really ends the activity.
 */
package br.com.mibevel.subscription.presentation.create

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

class SubscriptionCreateActivity : MibevelBaseActivity(), SubscriptionCreateContract.View {

    private val presenter: SubscriptionCreateContract.Presenter = SubscriptionCreatePresenter(this)
    /**
     * Looked up lazily because the views exist only after setContentView in onCreate.
     */
    private val options by lazy {
        findViewById<RadioGroup>(R.id.create_subscription_options)
    }
    private val applyButton by lazy {
        findViewById<MibevelButton>(R.id.create_subscription_apply)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_create)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_create_subscription)

        // Each extra is parsed separately; missing or malformed JSON gives null instead of
        // throwing.
        val cartItem = this.intent?.let {
            try {
                Gson().fromJson(it.getStringExtra(CART_ITEM_EXTRA)?: "", CartItem::class.java)
            } catch (ignore: Exception) {
                null
            }
        }

        val product = this.intent?.let {
            try {
                Gson().fromJson(it.getStringExtra(PRODUCT_EXTRA)?: "",
                        Product::class.java)
            } catch (ignore: Exception) {
                null
            }
        }

        val sku = this.intent?.let {
            try {
                Gson().fromJson(it.getStringExtra(SKU_EXTRA)?: "",
                        Sku::class.java)
            } catch (ignore: Exception) {
                null
            }
        }

        val quantity = this.intent?.getIntExtra(QUANTITY_EXTRA,  1) ?: 1

        // Either a cart item, or a full product, SKU and positive quantity, is needed, so a
        // quantity of 0 with a product and SKU still ends here. This finish() goes through
        // presenter.close().
        if (cartItem == null && (product == null || sku == null || quantity < 1)) {
            finish()
            return
        }

        applyButton.setOnClickListener {
            onApplyClick()
        }

        options.setOnCheckedChangeListener { _, i ->
            setApplyButtonEnabled(i != -1)
        }

        setApplyButtonEnabled(false)
        if (cartItem != null) {
            presenter.init(cartItem)
        } else {
            presenter.init(product!!, sku!!, quantity)
        }
    }

    // Closing is decided by the presenter; close() really ends the activity
    override fun finish() {
        presenter.close()
    }

    override fun setOptionsList(options: List<String>, selected: Int) {
        this.options.removeAllViews()
        val inflater = LayoutInflater.from(context)
        options.withIndex().forEach { (i, option) ->
            val radioButton = inflater.inflate(R.layout.radio_subscription_option, this.options,
                    false) as RadioButton
            // The radio id equals the option's index, so checkedRadioButtonId is the position
            // passed to selectOption.
            radioButton.id = i
            radioButton.text = option
            this.options.addView(radioButton)
        }
        // An out-of-range selection, such as -1, leaves no radio checked.
        if (selected >= 0 && selected < options.size) {
            this.options.check(selected)
        }
    }

    override fun onSelectComplete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun errorWhileAddingProductToCart() {
        close()
    }

    override fun close() {
        super.finish()
    }

    private fun onApplyClick() {
        // Ignores clicks that arrive while no option is checked, since -1 is not a valid position.
        if (options.checkedRadioButtonId == -1) {
            return
        }
        presenter.selectOption(options.checkedRadioButtonId)
    }

    private fun setApplyButtonEnabled(enabled: Boolean) {
        applyButton.isEnabled = enabled
        if (enabled) {
            applyButton.setColor(UIColor.PRIMARY)
        } else {
            applyButton.setColor(UIColor.CUSTOM,
                    ContextCompat.getColor(context, R.color.disabled_item))
        }
    }

    companion object {
        const val CART_ITEM_EXTRA = "CartItemExtra"
        const val PRODUCT_EXTRA = "ProductExtra"
        const val SKU_EXTRA = "SkuExtra"
        const val QUANTITY_EXTRA = "QuantityExtra"
    }
}
