/*
 * Shows a cart coupon entry box whose title, hint and labels come from StoreConfig, with string
 * resources used when those settings are empty. config can be called again on each cart change.
 * Each call picks an applied-coupon layout or an empty-input layout from the cart. It then rewires
 * the remove click, the text watcher and the Done-key action to the callbacks it is given.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.cart.R
import br.com.mibevel.cart.utils.CartCouponHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelEditText

import com.google.android.material.textfield.TextInputLayout

class MibevelCoupon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var textCouponTitleInputLayout: TextInputLayout? = null
    private var buttonCouponRemove: LinearLayout? = null
    private var textCouponLabel: TextView? = null
    private var textCouponTitle: TextView? = null
    private var buttonAddCoupon: MibevelButton? = null
    var inputCoupon: MibevelEditText? = null
    /**
     * Holds the watcher added by the last config call, so the next call can remove it before
     * adding a new one and watchers don't pile up.
     */
    private var couponTextWatcher: TextWatcher? = null


    init {
        inflate(context, R.layout.widget_mibevel_coupon, this)
        textCouponTitle = findViewById(R.id.mibevel_coupon_title)
        textCouponTitleInputLayout = findViewById(R.id.input_mibevel_coupon_text_layout)
        inputCoupon = findViewById(R.id.input_mibevel_coupon)
        textCouponLabel = findViewById(R.id.text_mibevel_coupon_label)
        buttonCouponRemove = findViewById(R.id.button_mibevel_coupon_remove)
        buttonAddCoupon = findViewById(R.id.button_mibevel_coupon_add)
    }

    fun config(
            cart: Cart,
            doOnCouponAdded: (promo: String) -> Unit,
            doOnCouponRemoved: () -> Unit
    ) {
        visible()
        val title = StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultTitleText)
        val hint = StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultEditTextHint)
        val clickToOpenCoupon = StoreConfig.getBoolean(ConfigurationEnum.enableCouponInputOnClick)

        if (title.isNullOrEmpty()) {
            textCouponTitle?.setText(context.getString(R.string.calculate_coupon))
        } else {
            textCouponTitle?.setText(title)
        }

        if (hint.isNullOrEmpty()) {
            textCouponTitleInputLayout?.hint = context.getString(R.string.hint_coupon)
        } else {
            textCouponTitleInputLayout?.hint = hint
        }

        // A coupon counts as applied only when it exists and has a non-empty code; whether
        // CartCouponHelper finds a gift for it decides which label text is used.
        if (cart.coupon != null && !TextUtils.isEmpty(cart.coupon?.code)) {
            val coupon = cart.coupon
            val gift = CartCouponHelper.getGiftByCoupon(cart)
            val validCoupon = gift != null
            val withGiftText = StoreConfig.getString(ConfigurationEnum.couponTextWhenValidWithGift)
            val withoutGiftText = StoreConfig.getString(ConfigurationEnum.couponTextWhenValid)

            buttonCouponRemove?.visible()
            inputCoupon?.setText(coupon?.code)
            // The mark is set after setText because on a repeated config call the earlier watcher
            // is still attached here, and its beforeTextChanged would clear the mark.
            inputCoupon?.setSuccess(true)

            // Branches are tried in order: the gift text wins only when a gift exists and that
            // text is set; otherwise, if the plain valid text is empty, the add button is hidden
            // and the resource label shown. For example, no gift and both texts empty goes to the
            // second branch.
            when {
                validCoupon && !withGiftText.isNullOrEmpty() -> {
                    textCouponLabel?.text = withGiftText
                }
                withoutGiftText.isNullOrEmpty() -> {
                    buttonAddCoupon?.gone()
                    textCouponLabel?.text = context.getString(R.string.label_payment_gift_text)
                }
                else -> {
                    textCouponLabel?.text = withoutGiftText
                }
            }
            buttonCouponRemove?.visible()
        } else {
            textCouponLabel?.text = ""
            inputCoupon?.setText("")
            inputCoupon?.setSuccess(false)
            buttonCouponRemove?.gone()

            // When the input-on-click setting is on, the field stays hidden until the add button
            // is tapped, and the tap swaps the two views.
            if (clickToOpenCoupon) {
                inputCoupon?.gone()
                buttonAddCoupon?.visible()
                buttonAddCoupon?.setOnClickListener {
                    inputCoupon?.visible()
                    buttonAddCoupon?.gone()
                }
            }
        }
        buttonCouponRemove?.setOnClickListener { doOnCouponRemoved() }
        couponTextWatcher?.let { inputCoupon?.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                // Any edit clears the success mark, so an edited code no longer looks applied
                // until config runs again.
                inputCoupon?.setSuccess(false)

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

        }
        couponTextWatcher = watcher
        inputCoupon?.addTextChangedListener(watcher)
        // Only the IME Done action sends the typed text to doOnCouponAdded; returning false lets
        // the default Done handling run as well.
        inputCoupon?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doOnCouponAdded(v.text.toString())
            }
            false
        }

    }

    /**
     * Only the input field's enabled state changes; the container and its buttons keep theirs.
     */
    override fun setEnabled(enabled: Boolean) {
        inputCoupon?.isEnabled = enabled
    }
}
