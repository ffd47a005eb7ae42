/*
 * Lays out freight choice for one delivery group, showing a selectable list of freight options, an
 * optional in-store withdraw block, a delivery-window picker, a product preview and a field for
 * the name of whoever receives the order. User actions from the adapter and the date picker go to
 * the presenter, and the presenter calls back into the View contract methods to show or hide each
 * area. When the group holds items that need their own freight, a nested instance of this same
 * view is added below it. Validation, the invalid-view lookup and listener wiring all pass down
 * through that nested chain.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelFreightProductsPreview
import br.com.mibevel.checkout.common.widget.CheckoutDateAndTimeSelectionView
import br.com.mibevel.checkout.model.DeliveryData
import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelInformationView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

/**
 * Implements the view side of the freight contract and takes the callbacks from both the freight
 * adapter and the date-and-time picker. It must be given a button through setButton before the
 * responsible-name rules can enable or disable anything.
 */
class CheckoutAddressSelectFreightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), CheckoutAddressSelectFreightContract.View, CheckoutAddressSelectFreightAdapter.Listener, CheckoutDateAndTimeSelectionView.Listener {

    /**
     * Set only by showSelectedWithdraw when a withdraw freight exists, and read back through
     * getFreight and getGroup; both keep their last values after the withdraw block is hidden.
     */
    private var freightWithdraw: Freight? = null
    private var groupWithdraw: FreightByGroup? = null
    private val subSelectionArea: ViewGroup by lazy { findViewById<ViewGroup>(R.id.checkout_address_Select_freight_sub_selection) }
    private val freightList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.checkout_address_select_freight_list) }
    private val freightTitle: TextView by lazy { findViewById<TextView>(R.id.checkout_address_select_freight_title) }
    private val freightAdapter: CheckoutAddressSelectFreightAdapter by lazy { CheckoutAddressSelectFreightAdapter(this) }
    private val dateTimeSelection: CheckoutDateAndTimeSelectionView by lazy { findViewById<CheckoutDateAndTimeSelectionView>(R.id.checkout_address_date_and_time_selection) }
    private val productsView: MibevelFreightProductsPreview by lazy { findViewById<MibevelFreightProductsPreview>(R.id.checkout_address_products_preview) }
    private val responsibleForDeliveryArea: LinearLayout by lazy { findViewById<LinearLayout>(R.id.check_responsible_delivery) }
    /**
     * Set only by the text watcher, so text already in the field before the watcher is attached is
     * not captured here.
     */
    private var nameOfResponsible: String? = null
    private var responsibleNameWatcher: TextWatcher? = null
    private val nameForResponsibleDelivery: TextInputEditText by lazy { findViewById<TextInputEditText>(R.id.responsible_delivery_input) }
    private val warnResponsibleForDelivery: MibevelInformationView by lazy { findViewById<MibevelInformationView>(R.id.responsible_delivery_warn) }
    /**
     * Stays null until setButton is called; every use goes through safe calls, so button state
     * changes are silently skipped before then.
     */
    private var mibevelButton: MibevelButton? = null

    /**
     * Falls back to a mocked theme when the store has not loaded one, so colour lookups always
     * have a theme.
     */
    private val theme: MibevelTheme by lazy {
        StoreTheme.getInstance().mibevelTheme
        ?: StoreTheme.getMockedTheme()
    }
    private val withdrawOption: CheckoutAddressSelectFreightOptionContainer by lazy {
        CheckoutAddressSelectFreightOptionContainer(
              findViewById(R.id.checkout_address_withdraw_information_block),
              findViewById<View>(R.id.checkout_address_withdraw_information_place_holder),
              findViewById<View>(R.id.checkout_address_withdraw_information_title) as TextView,
              findViewById<View>(R.id.checkout_address_withdraw_information_description) as TextView
        )
    }
    /**
     * Built with this view, so the presenter can call back into it as soon as it exists.
     */
    private var presenter: CheckoutAddressSelectFreightContract.Presenter = CheckoutAddressSelectFreightPresenter(this)
    private var listener: CheckoutAddressSelectFreightContract.Listener? = null
    /**
     * Holds a nested instance of this view for items that need a separate freight group; it is
     * created lazily and cleared when the group goes away.
     */
    private var subSelectionView: CheckoutAddressSelectFreightView? = null

    private val json = Gson()
    /**
     * Parsed once at construction from store configuration; a null result keeps the
     * responsible-for-delivery area hidden.
     */
    private val responsibleForPickupObject: DeliveryData? = json.fromJson<DeliveryData>(StoreConfig.getJson(ConfigurationEnum.obligatoryResponsibleForDelivery), DeliveryData::class.java)

    /**
     * Inflation has to happen before any lazy view field is first read, because those fields
     * resolve with findViewById on this layout.
     */
    init {
        inflate(context, R.layout.widget_checkout_address_select_freight, this)

        freightList.layoutManager = LinearLayoutManager(context)
        freightList.adapter = freightAdapter

        dateTimeSelection.setListener(this)
    }

    fun setButton(buttonNext: MibevelButton) {
        this.mibevelButton = buttonNext
    }

    /**
     * A configured shipping title takes precedence over the withdraw or delivery labels. A null
     * title gives the extra-items wording and an empty title shows the base label alone. Any other
     * title, for example "Seller A", is combined with the base label in the per-seller format.
     */
    override fun setFreightTitle(title: String?) {
        val customWithdraw = StoreConfig.getString(ConfigurationEnum.ShippingTitle)
        val deliveryTitle = customWithdraw  ?: if (StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)) context.getString(R.string.label_withdraw)
        else context.getString(R.string.label_delivery)
        freightTitle.text = if (title == null) context.getString(R.string.label_checkout_freight_group_title_extra_items, deliveryTitle)
        else if (title.isNotEmpty()) context.getString(R.string.label_resume_delivery_type_by_seller, deliveryTitle, title)
        else deliveryTitle
    }

    override fun setFreightList(freights: List<FreightOptionViewModel>, position: Int) {
        freightAdapter.setFreights(freights, position)
    }

    override fun setSelectedFreight(position: Int) {
        freightAdapter.setSelected(position)
    }

    /**
     * A null group tears down the whole nested area so a later group starts fresh; otherwise the
     * existing nested view is reused and only refilled.
     */
    override fun setSubFreightGroup(group: FreightByGroup?) {
        if (group == null) {
            subSelectionArea.removeAllViews()
            subSelectionArea.gone()
            subSelectionView = null
            return
        }

        subSelectionArea.visible()

        if (subSelectionView == null) {
            // The warning, a spacer and the nested view are added only the first time, so repeated
            // calls do not stack duplicates.
            subSelectionArea.addView(MibevelInformationView(context).apply {
                setDescription(context.getString(R.string.unavailable_delivery_product_text))
                setForegroundGravity(Gravity.CENTER_VERTICAL)
                setIsWarn()
                setTitle(null)
            })

            subSelectionArea.addView(LinearLayout(context).apply {
                // The height of 48 is in pixels, because layout params take raw pixel values.
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48)
            })

            subSelectionView = CheckoutAddressSelectFreightView(context)
            subSelectionArea.addView(subSelectionView)
        }

        if (subSelectionView == null) return

        // Forwards the listener that is already known, since setListener may have run before the
        // nested view existed.
        listener?.let { subSelectionView?.setListener(it); }
        subSelectionView?.setFreight(group)
    }

    /**
     * Clicking the block always opens the withdraw-in-store module for this group. With no freight
     * chosen, a placeholder is shown and the other sections are hidden. Once a freight is chosen,
     * its description and either the delivery-window text or the formatted delivery time are
     * filled in.
     */
    override fun showSelectedWithdraw(group: FreightByGroup, freight: Freight?) {
        withdrawOption.visible()
        withdrawOption.setOnClickListener { RedirectController.redirect(context, ModuleName.WITHDRAW_IN_STORE, group) }

        if (freight == null) {
            withdrawOption.showPlaceHolder()
            subSelectionArea.gone()
            subSelectionView?.gone()
            dateTimeSelection.gone()
            productsView.gone()
        }
        else {
            freightWithdraw = freight
            groupWithdraw = group
            subSelectionView?.visible()
            withdrawOption.showContents()
            withdrawOption.setTitle(freight.description)
            // When the freight has delivery windows, a fixed hint replaces the formatted delivery
            // time, because the time is chosen in the picker instead.
            if (freight.availableDeliveryWindows != null && !freight.availableDeliveryWindows.isEmpty()) {
                withdrawOption.setDescription(context.getString(R.string.label_checkout_address_freight_withdraw_with_delivery_window_description))
            } else {
                withdrawOption.setDescription(FreightFormatter.formatFreightDelivery(context, freight).capitalize())
            }
        }
    }

    /**
     * Brings back every section that showSelectedWithdraw may have hidden, and removes the click
     * action so the hidden block cannot redirect.
     */
    override fun hideWithdrawOption() {
        subSelectionArea.visible()
        subSelectionView?.visible()
        dateTimeSelection.visible()
        productsView.visible()
        withdrawOption.gone()
        withdrawOption.setOnClickListener(null)
    }

    /**
     * Only the exact text "true", in any letter case, makes the name required and disables the
     * button. Any other non-empty value still shows the field, but the button is left as it is.
     */
    override fun showResponsibleForDelivery() {
        if (responsibleForPickupObject != null && !responsibleForPickupObject.receiverNameRequired.isNullOrEmpty()) {
            responsibleForDeliveryArea.visible()
            if (java.lang.Boolean.parseBoolean(responsibleForPickupObject.receiverNameRequired)) setButtonEnable(false)
            controlForPickUpState()
        }
    }


    /**
     * Existing text enables the button at once. The watcher then keeps the button and
     * nameOfResponsible in step with each later edit.
     */
    private fun controlForPickUpState() {
        val text = nameForResponsibleDelivery.text
        if (text != null && text.length > 0)
            setButtonEnable(true)

        // One watcher at a time: the one added by an earlier redraw is removed first.
        responsibleNameWatcher?.let { nameForResponsibleDelivery.removeTextChangedListener(it) }
        nameForResponsibleDelivery.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Clearing the field disables the button only when the name is required; when it
                // is optional, the button stays enabled.
                if(s.isNullOrEmpty()) {
                    nameOfResponsible = null
                    if (java.lang.Boolean.parseBoolean(responsibleForPickupObject?.receiverNameRequired))
                        setButtonEnable(false)
                } else {
                    setButtonEnable(true)
                    nameOfResponsible = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // unused
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // unused
            }

        }.also { responsibleNameWatcher = it })
    }

    /**
     * Re-enables the button, because showResponsibleForDelivery may have left it disabled.
     */
    override fun hideResponsibleForDelivery() {
        responsibleForDeliveryArea.gone()
        setButtonEnable(true)
    }

    /**
     * Enabled uses the theme's buy colour if one resolves, otherwise the background stays
     * unchanged. Disabled always uses the fixed disabled colour from resources.
     */
    private fun setButtonEnable(isEnable: Boolean) {
        if (isEnable) {
            mibevelButton?.isEnabled = true
            UIColor.getFormattedColor(theme, UIColor.BUY)?.let {
                mibevelButton?.setBackgroundColor(it)
            }
        } else {
            mibevelButton?.isEnabled = false
            mibevelButton?.setBackgroundColor(resources.getColor(R.color.btn_enable_color))
        }
    }

    override fun showDeliveryWindow(freight: Freight) {
        dateTimeSelection.visible()
        dateTimeSelection.setFreight(freight)
    }

    override fun hideDeliveryWindow() {
        dateTimeSelection.gone()
    }

    /**
     * The see-all action reaches the listener only if one has been set. The price is cleared when
     * the group has no selected freight.
     */
    override fun showProducts(freight: FreightByGroup) {
        productsView.visible()

        productsView.setProducts(freight.productsWithSelectedFreight)
        productsView.setSeeAllProducts(context.getString(R.string.label_see_all_products_of_delivery)) {
            listener?.onClickSeeProducts(freight)
        }

        if (freight.selected == null) productsView.setFreightPrice(null)
        else productsView.setFreightPrice(FreightFormatter.formatFreightPriceForList(context, freight.selected!!, freight.selected!!.selectedDeliveryWindows))
    }

    /**
     * Also empties the product list, so stale items do not reappear on the next show.
     */
    override fun hideProducts() {
        productsView.gone()
        productsView.setProducts(emptyList())
    }

    /**
     * Adapter and picker selections go straight to the presenter, which decides what the view
     * shows next.
     */
    override fun onSelectFreight(freight: FreightOptionViewModel) {
        presenter.selectFreight(freight)
    }

    override fun onDeliveryWindowSelected(window: DeliveryWindow) {
        presenter.selectDeliveryWindow(window)
    }

    fun setFreight(freight: FreightByGroup) {
        presenter.setFreightGroup(freight)
    }

    /**
     * Also passes the listener to the nested view if it exists; setSubFreightGroup covers a nested
     * view created later.
     */
    fun setListener(listener: CheckoutAddressSelectFreightContract.Listener) {
        this.listener = listener
        presenter.setListener(listener)
        subSelectionView?.setListener(listener)
    }

    /**
     * Checks run in the same order as isValid and showInvalidDialog: freight first, then a visible
     * delivery window, then a visible withdraw block, and finally the nested view. The first
     * failure is returned, and null means everything is valid.
     */
    fun getInvalidView(): View? {
        if (!presenter.hasSelectedFreight()) return this

        if (dateTimeSelection.isVisible() && !dateTimeSelection.isValid()) return dateTimeSelection

        if (withdrawOption.isVisible() && !presenter.hasSelectedWithdraw()) return withdrawOption.box

        return subSelectionView?.getInvalidView()
    }

    fun showInvalidDialog() {
        if (!presenter.hasSelectedFreight()) showErrorDialog(R.string.dialog_checkout_address_unselected_freight_error)
        else if (dateTimeSelection.isVisible() && !dateTimeSelection.isValid()) dateTimeSelection.showInvalidDialog()
        else if (withdrawOption.isVisible() && !presenter.hasSelectedWithdraw()) showErrorDialog(R.string.dialog_checkout_address_unselected_withdraw_error)
        else subSelectionView?.showInvalidDialog()
    }

    /**
     * With no nested view, the result depends only on this level, because null falls back to true.
     */
    fun isValid(): Boolean {
        if (!presenter.hasSelectedFreight()) return false

        if (dateTimeSelection.isVisible() && !dateTimeSelection.isValid()) return false

        if (withdrawOption.isVisible() && !presenter.hasSelectedWithdraw()) return false

        return subSelectionView?.isValid() ?: true
    }

    private fun showErrorDialog(@StringRes message: Int) {
        MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(message)
            show()
        }
    }

    fun getNameResponsible(): String? {
        return nameOfResponsible
    }

    fun getFreight(): Freight? {
        return freightWithdraw
    }

    fun getGroup(): FreightByGroup? {
        return groupWithdraw
    }

    /**
     * Reports whether the responsible-for-delivery area is visible, not whether the withdraw block
     * is shown.
     */
    fun isWithdraw(): Boolean {
        return responsibleForDeliveryArea.isVisible()
    }

    /**
     * A null or empty message leaves the previous warning text in place.
     */
    fun setWarnText(message: String?) {
        if (!message.isNullOrEmpty()) {
            warnResponsibleForDelivery.setDescription(message!!)
        }
    }
}
