/*
 * Shows freight options for a product on its screen: the user types a postal code and the widget
 * shows the cheapest delivery option for the selected SKU. Scroll, loading and error callbacks
 * come from the host context when it implements those interfaces. Selecting or deselecting a SKU
 * resets the form and hides or shows a disabled overlay. A completed postal code starts
 * calculateFreight, which sends a one-item FreightSimulation to CartService, and freightsReturn
 * then fills the result views or shows a message. The canUpdateFreight flag is lowered while
 * fields are reset or a request runs, so completion events in that window start no calculation.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.cart.presentation.freight.simulation.FreightSimulationDialog
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightSimulation
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.widget.MibevelEditText
import java.util.Collections

/**
 * Product Freight widget.
 * It will show the frete possibilities and also the integration with calculate
 * with fields.
 */
class MibevelProductFreight@JvmOverloads constructor(context: Context, private val product: Product, hideSeparator: Boolean)
    : LinearLayout(context), BaseProductScreenWidget, View.OnClickListener {

    /**
     * Optional host callbacks, set in init only when the context implements them; otherwise they
     * stay null and every call on them is skipped through a safe call.
     */
    var productScreenScroll : ProductScreenScroll? = null
    var loadingDialogInterface : LoadingDialogInterface? = null
    var errorHandlerInterface : ErrorHandlerInterface? = null
    /**
     * Inflating with this as the root attaches the layout to the widget, and the returned view is
     * the widget itself, so every findViewById below searches this layout.
     */
    private val view: View = View.inflate(context, br.com.mibevel.base.R.layout.widget_product_freight, this)
    /**
     * Null means no SKU is chosen; calculateFreight then sends nothing, and taps land on the
     * disabled overlay.
     */
    private var selectedSku : Sku? = null

    /**
     * Wraps the postal code EditText; rawValue is what gets validated and sent, and its complete
     * listener starts the calculation.
     */
    private val cep                 : FieldHelper = FieldHelper.Utils.getInstance().forPostalCode(view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_cep))
    private val freightPrice        : TextView = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_price)
    private val freightLabel        : TextView = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_label)
    private val freightDescription  : TextView = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_price_description)
    private val freightValuesContainer : View = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_values)
    /**
     * Overlay shown while no SKU is selected; it is the only view with this widget as click
     * listener.
     */
    private val freightDisabledArea : View = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_disabled_click)
    private val productFreightMoreOptions : TextView = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_more_options)
    private val productFreightNoAvailable : TextView = view.findViewById(br.com.mibevel.base.R.id.widget_product_freight_no_available_freight)

    /**
     * Guard checked by the postal code complete listener; while false, a completed code does not
     * trigger calculateFreight.
     */
    private var canUpdateFreight : Boolean

    init {
        this.canUpdateFreight = false
        if(context is ProductScreenScroll) {
            this.productScreenScroll = context
        }
        if(context is LoadingDialogInterface) {
            this.loadingDialogInterface = context
        }
        if(context is ErrorHandlerInterface) {
            this.errorHandlerInterface = context
        }

        this.freightDisabledArea.setOnClickListener(this)
        val productSeparator = view.findViewById<View>(br.com.mibevel.base.R.id.product_separator)
        if (hideSeparator) {
            productSeparator.visibility = View.GONE
        } else {
            productSeparator.visibility = View.VISIBLE
        }

        // Installs the keyboard-hiding touch listener on this widget and all its descendants.
        setupUI(this.view)

        this.cep.setOnCompleteListener { if(canUpdateFreight) calculateFreight() }
        // Hides the keyboard once the postal code field loses focus, which also happens after a
        // successful simulation clears focus.
        this.cep.editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                KeyboardHelper.hide(context, rootView)
            }
        }

        // The widget starts in the deselected state: overlay visible, grey background, empty
        // fields.
        this.onDeselectSku(this.product)
        this.canUpdateFreight = true
    }

    override fun onSelectSku(product: Product, sku: Sku) {
        // The flag is lowered while the form is cleared so any completion event raised meanwhile
        // does not start a calculation.
        this.canUpdateFreight = false
        this.selectedSku = sku
        this.cleanFreightCalc()
        this.freightDisabledArea.gone()
        this.view.setBackgroundColor(ContextCompat.getColor(context, br.com.mibevel.base.R.color.whiteColor))
        this.canUpdateFreight = true
    }

    override fun onDeselectSku(product: Product) {
        this.canUpdateFreight = false
        this.selectedSku = null
        this.cleanFreightCalc()
        this.freightDisabledArea.visible()
        this.view.setBackgroundColor(ContextCompat.getColor(context, br.com.mibevel.base.R.color.disabled_background))
        this.canUpdateFreight = true
    }

    /**
     * Only the disabled overlay calls this, and only without a selected SKU does it ask the host
     * to scroll to the variations.
     */
    override fun onClick(v: View) {
        if (this.selectedSku == null) {
            productScreenScroll?.scrollToVariationsWithDialog()
        }
    }

    //Inner functions
    /**
     * Method to hide the keyboard when user click outside the keyboard
     */
    private fun setupUI(view: View) {
        // EditTexts are skipped so tapping a field does not close its own keyboard; the listener
        // returns false so the touch is not consumed and child clicks still work.
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                KeyboardHelper.hide(context, rootView)
                false
            }
        }

        //If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView)
            }
        }
    }

    /**
     * With fullClean false, the typed postal code and the field's success state are kept;
     * calculateFreight uses this before sending a request.
     */
    private fun cleanFreightCalc(fullClean: Boolean = true) {
        this.freightLabel.text = ""
        this.freightPrice.text = ""
        this.freightDescription.text = ""
        this.freightValuesContainer.gone()
        if(fullClean) {
            this.cep.rawValue = ""

            (this.cep.editText as? MibevelEditText)?.setSuccess(false)
        }
    }

    private fun calculateFreight() {
        this.canUpdateFreight = false
        // An empty or invalid code clears the field's own error, shows the message in the freight
        // label instead, and re-enables updates.
        if (this.cep.rawValue.isNullOrEmpty() || !this.cep.isValid(true)) {
            this.cep.editText.error = null
            this.showInvalidPostalCode()
            this.canUpdateFreight = true
            return
        }

        this.cleanFreightCalc(false)

        if(this.selectedSku == null) {
            return
        }

        // The loading dialog appears only if the host implements LoadingDialogInterface;
        // freightsReturn dismisses it.
        this.loadingDialogInterface?.showLoadingDialog()
        KeyboardHelper.hide(context, this.rootView)

        val fs = FreightSimulation()

        val address = ClientAddress()
        address.postalCode = this.cep.rawValue
        fs.address = address

        // Only the first seller with stock is simulated
        val items = mutableListOf<CartItem>()
        // The loop stops at the first seller with Quantity above zero. For quantities 0, 3, 5,
        // only the second seller is sent; if none has stock, the simulation is sent with an empty
        // product list.
        for (seller in this.selectedSku!!.sellers) {
            if(seller.Quantity > 0) {
                val item = CartItem()
                item.id = this.product.id
                item.skuId = this.selectedSku!!.id
                item.sellerId = seller.Id
                item.quantity = 1
                items.add(item)
                break
            }
        }

        fs.products = items
        // The answer arrives asynchronously in freightsReturn, which restores the flag and closes
        // the loading dialog.
        CartService.getInstance().simulateFreight(fs, this.freightsReturn)

    }

    /**
     * Both branches dismiss the loading dialog and set canUpdateFreight back to true.
     */
    private val freightsReturn = object : CartCallback.FreightsReturn {
        override fun returnSuccess(freightServices: List<Freight>) {
            // An empty result is treated as an invalid postal code.
            if (freightServices.isNotEmpty()) {
                // This sorts by the low end of each freight's price range, with nulls placed last.
                // For example, 10.0 against 25.0 gives a negative result, so the 10.0 option comes first.
                Collections.sort(freightServices, Comparator { freight, otherFreight ->
                    when {
                        freight == null -> 1
                        otherFreight == null -> -1
                        else -> FreightFormatter.getFreightPriceRange(freight, null).first.compareTo(FreightFormatter.getFreightPriceRange(otherFreight, null).first)
                    }
                })
                // After the in-place sort, the first entry is the cheapest option, and the same
                // sorted list is later passed to the options dialog.
                val selectedFreight = freightServices[0]
                this@MibevelProductFreight.freightValuesContainer.visible()
                freightLabel.setTextColor(context.resources.getColor(br.com.mibevel.base.R.color.blackColor))
                // The price colour comes from the store theme, unlike the label, which is set to
                // black.
                freightPrice.setTextColor(StoreTheme.getInstance().mibevelTheme.priceLabelColor.formattedColor)

                freightPrice.text = FreightFormatter.formatFreightPriceForList(this@MibevelProductFreight.context, selectedFreight, selectedFreight.selectedDeliveryWindows)
                val description = FreightFormatter.formatFreightDelivery(this@MibevelProductFreight.context, selectedFreight, selectedFreight.selectedDeliveryWindows)
                // An empty delivery description shows the zero-estimate text as the label and
                // hides both the more-options link and the unavailable notice.
                if (description.isEmpty()) {
                    freightLabel.text = context.resources.getString(br.com.mibevel.base.R.string.freight_estimate_zero)
                    productFreightMoreOptions.gone()
                    productFreightNoAvailable.gone()
                } else {
                    freightLabel.text = selectedFreight.description
                    freightDescription.text = description

                    productFreightNoAvailable.gone()
                    productFreightMoreOptions.visible()

                    // The dialog receives the field's displayed text, not rawValue, and all
                    // returned options in a single group.
                    productFreightMoreOptions.setOnClickListener {
                        FreightSimulationDialog(context, cep.editText.text.toString(), listOf<FreightByGroup>(FreightByGroup().also {
                            it.available.addAll(freightServices)
                        })).show()
                    }
                }

                (cep.editText as? MibevelEditText)?.setSuccess(true)
                // Clearing focus fires the focus listener, which hides the keyboard.
                cep.editText.clearFocus()
            } else {
                showInvalidPostalCode()

            }
            loadingDialogInterface?.dismissLoadingDialog()
            canUpdateFreight = true
        }

        override fun returnError(error: MibevelError) {
            loadingDialogInterface?.dismissLoadingDialog()
            canUpdateFreight = true
            // Only a 400 response with a non-empty message is shown inline; for example, a 400
            // with an empty message or a 500 goes to the host error handler, if there is one.
            if (error.httpCode == 400 && !TextUtils.isEmpty(error.message)) {
                showInvalidMessage(error.message)
            } else {
                errorHandlerInterface?.showError(error)
            }
        }
    }

    private fun showInvalidPostalCode() {
        showInvalidMessage(resources.getString(br.com.mibevel.base.R.string.please_type_valid_postal_code))
    }

    /**
     * Shows the message in red in the label, clears the price and description, hides the values
     * and more-options views, and shows the unavailable notice.
     */
    private fun showInvalidMessage(message: String) {
        this.freightLabel.text = message
        this.freightPrice.text = ""
        this.freightDescription.text = ""
        this.freightLabel.setTextColor(ContextCompat.getColor(context,br.com.mibevel.base.R.color.error_text_tooltip))
        this.freightValuesContainer.gone()
        this.productFreightMoreOptions.gone()
        this.productFreightNoAvailable.visible()
    }
}
