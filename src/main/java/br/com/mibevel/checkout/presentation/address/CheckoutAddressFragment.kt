/*
 * Runs the checkout address step. It shows a paged carousel of client addresses, one of three
 * mutually exclusive freight panels and a cart price footer, and it checks the step before going
 * on. User actions go to a presenter built with this fragment as its view. The presenter calls
 * back through the view methods to fill the carousel and to choose which panel is visible, and
 * isValid later reads that visibility. A swipe does not select an address at once: it posts a
 * Runnable to a main-looper handler. While that Runnable is pending, the next, add and edit
 * actions are blocked, and onPause cancels it.
 */
package br.com.mibevel.checkout.presentation.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.base.widget.MibevelUnavailableProductsView
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.model.DeliveryData
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightView
import br.com.mibevel.checkout.presentation.address.products.CheckoutAddressProductsByFreightActivity
import br.com.mibevel.checkout.presentation.address.seller.CheckoutAddressSelectFreightBySellerActivity
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.scrollVerticalTo
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.gson.Gson

class CheckoutAddressFragment : CheckoutBaseFragment(), CheckoutAddressContract.View, CheckoutAddressAdapter.Listener, CheckoutAddressSellerFreightGroupAdapter.Listener {

    /**
     * Built during field initialisation with this fragment as the view, so every presenter
     * callback lands on the override methods below.
     */
    private var presenter: CheckoutAddressContract.Presenter = CheckoutAddressPresenter(this)

    private val addressAdapter by lazy {
        CheckoutAddressAdapter(this)
    }

    private val handler : Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val freightBySellerAdapter by lazy {
        CheckoutAddressSellerFreightGroupAdapter(this)
    }

    /**
     * Holds the pending delayed address selection. A non-null value means a selection is still
     * waiting, which isWaitingAddressChange reports. The value is cleared either when the Runnable
     * runs or by cancelAddressChangeDelayed.
     */
    private var addressLazyChange: Runnable? = null

    /**
     * Copied into the adapter in onCreateView; when true, onClickAddress ignores taps on an
     * address card.
     */
    private var disableEditAddress: Boolean = false

    /**
     * Raised while setAddressList changes the pager from code, so the onPageSelected this causes
     * does not schedule a second selection.
     */
    private var disableAddressChangeTrigger = false

    private lateinit var addressEmptyPlaceHolder: View

    private lateinit var addressListPager: ViewPager

    private lateinit var unavailableProduct: MibevelUnavailableProductsView

    private lateinit var bank_slip_alert: LinearLayout

    private lateinit var cartFooter: MibevelCartPricesFooter

    private lateinit var freightView: CheckoutAddressSelectFreightView

    private lateinit var freightBySellerList: RecyclerView

    private lateinit var scrollView: NestedScrollView

    private lateinit var buttonNext: MibevelButton

    private val json = Gson()

    /**
     * Parsed once when the fragment is constructed. The value is nullable, so the pickup warning
     * below is applied only when an object was produced.
     */
    private val responsibleForPickupObject : DeliveryData? = json.fromJson(StoreConfig.getJson(ConfigurationEnum.obligatoryResponsibleForDelivery), DeliveryData::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_address_refactor, container, false)
        addressListPager = view.findViewById(R.id.checkout_address_list_pager)
        addressEmptyPlaceHolder = view.findViewById(R.id.checkout_address_placeholder)
        unavailableProduct = view.findViewById(R.id.checkout_address_unavailable_freight_for_some_products)
        bank_slip_alert = view.findViewById(R.id.layout_checkout_address_slip_bank_alert)
        cartFooter = view.findViewById(R.id.checkout_address_cart_footer)
        freightView = view.findViewById(R.id.checkout_address_freight_view)
        freightBySellerList = view.findViewById(R.id.checkout_address_freight_by_seller_list)
        scrollView = view.findViewById(R.id.checkout_address_scroll)
        buttonNext = view.findViewById(R.id.btn_next)
        addressListPager.adapter = addressAdapter
        addressListPager.pageMargin = 16.px
        // Posted so the pager has been measured. Half of the spare width becomes side padding,
        // which centres one card and lets its neighbours show. Example: width 1080 and item width
        // 720 give 180 px on each side.
        addressListPager.post {
            val i = (addressListPager.width - view.context.resources.getDimensionPixelSize(R.dimen.checkout_address_container_item_width)) /2
            addressListPager.setPadding(i, 0, i, 0)
        }
        addressListPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Ignored during programmatic updates; otherwise it replaces any earlier pending
            // selection with one for the page now shown.
            override fun onPageSelected(position: Int) {
                if (disableAddressChangeTrigger) {
                    return
                }
                cancelAddressChangeDelayed()
                val address = addressAdapter.addresses[position]
                // Selection is delayed so that quick swipes across pages don't select every address on the way
                addressLazyChange = Runnable {
                    presenter.selectAddress(address)
                    addressLazyChange = null
                }
                // A one-second wait; a new page or a drag within that second restarts or drops it.
                handler.postDelayed(addressLazyChange!!, 1000L)
            }

            // Starting a drag drops the pending selection, so the wait begins again at the next
            // onPageSelected.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    cancelAddressChangeDelayed()
                }
            }
        })
        // Passed to the adapter before any data arrives, so the cards are bound with the flag
        // already set.
        addressAdapter.disableEditAddress = disableEditAddress

        freightBySellerList.layoutManager = LinearLayoutManager(context)
        freightBySellerList.adapter = freightBySellerAdapter

        view.findViewById<View>(R.id.checkout_address_add_address).setOnClickListener { onAddAddressClick() }
        buttonNext.setOnClickListener { onNextClick() }
        unavailableProduct.setRemoveProductsButtonClickListener { onRemoveProductsWithoutFreightClick() }
        // The bank slip alert appears only when the configured text is non-empty; that text is
        // rendered as HTML.
        if (!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))) {
            bank_slip_alert.visible()
            (view.findViewById<TextView>(R.id.container_checkout_address_slip_bank_text)).text = Html.fromHtml(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))
        }

        freightView.setButton(buttonNext)

        // The warning is set only when receiverNameRequired is non-empty and String.toBoolean
        // reads it as true, meaning "true" in any letter case. A value such as "1" gives false.
        responsibleForPickupObject?.let {
            if  (!it.receiverNameRequired.isNullOrEmpty()) {
                if(it.receiverNameRequired.toBoolean()) {
                    freightView.setWarnText(it.message)
                }
            }
        }

        // Called last, after every lateinit view is assigned, because reading an unassigned
        // lateinit property throws UninitializedPropertyAccessException.
        presenter.init()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the address, login and freight
        // activities started from here, so the screen reflects changes made there.
        presenter.reload()
        checkoutController.updateSteps()
        activity?.also {
            ExternalApis.initialize(it)
            ExternalApis.sendScreen(it, getString(R.string.screen_name_checkout_address))
        }
    }

    override fun onPause() {
        context?.let { ExternalApis.dispose(it) }
        // Drops any pending selection so the delayed Runnable cannot reach the presenter after the
        // fragment has paused.
        cancelAddressChangeDelayed()
        super.onPause()
    }

    /**
     * Only the login result is handled. A successful login retries the add-address check, and all
     * other request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            REQUEST_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.checkToAddAddress()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showEmptyAddressList() {
        addressEmptyPlaceHolder.visible()
        addressListPager.gone()
    }

    /**
     * Maps the presenter's index onto the pager. With 3 addresses, selected=1 moves to page 1
     * without animation. With selected=-1 and a non-empty list, the first address is selected
     * after the same one-second delay. Any other value leaves the page unchanged.
     */
    override fun setAddressList(addresses: List<ClientAddress>, selected: Int) {
        addressEmptyPlaceHolder.gone()
        addressListPager.visible()
        // Setting the current item without smooth scrolling can fire onPageSelected at once, and
        // this flag makes that listener return early.
        disableAddressChangeTrigger = true
        addressAdapter.addresses = addresses
        addressAdapter.selected = selected
        addressAdapter.notifyDataSetChanged()
        addressListPager.adapter = addressAdapter
        when {
            selected in 0..(addresses.size - 1) -> addressListPager.setCurrentItem(selected, false)
            selected == -1 && addresses.isNotEmpty() -> {
                cancelAddressChangeDelayed()
                val address = addressAdapter.addresses[0]
                addressLazyChange = Runnable {
                    presenter.selectAddress(address)
                    addressLazyChange = null
                }
                handler.postDelayed(addressLazyChange!!, 1000L)
            }
        }
        disableAddressChangeTrigger = false
    }

    /**
     * The three panel methods each leave at most one panel visible, which isValid relies on to
     * pick its branch.
     */
    override fun hideFreight() {
        unavailableProduct.gone()
        freightView.gone()
        freightBySellerList.gone()
    }

    override fun showUnavailableFreightForProducts(products: List<CartItem>) {
        unavailableProduct.visible()
        freightView.gone()
        freightBySellerList.gone()
        unavailableProduct.setUnavailableProductsList(products)
    }

    override fun showFreightForSeller(freight: FreightByGroup) {
        unavailableProduct.gone()
        freightView.visible()
        freightBySellerList.gone()
        // The presenter is registered as listener before the freight is bound, so events raised
        // while binding reach it.
        freightView.setListener(presenter)
        freightView.setFreight(freight)
    }

    /**
     * Shows the seller list, whose cards report back through onClickChangeFreight and
     * onClickSeeProducts.
     */
    override fun showFreightBySeller(freight: List<FreightBySellerV2>) {
        unavailableProduct.gone()
        freightView.gone()
        freightBySellerList.visible()
        freightBySellerAdapter.freights = freight
    }

    /**
     * The Boolean in the pair is false here and true in openEditAddress, which tells the register
     * screen whether it is adding or editing.
     */
    override fun openAddAddress(address: ClientAddress?) {
        RedirectController.redirect(this.requireActivity(), ModuleName.REGISTER_ADDRESS,
            REQUEST_ADD_ADDRESS,
            Pair(address, false))
    }

    override fun openEditAddress(address: ClientAddress) {
        RedirectController.redirect(this.requireActivity(), ModuleName.REGISTER_ADDRESS,
            REQUEST_EDIT_ADDRESS,
            Pair(address, true))
    }

    /**
     * Sends REQUEST_LOGIN so that onActivityResult can retry adding. The edit variant below passes
     * no request code, so a login there triggers no automatic retry.
     */
    override fun showRequireLoginToAddAddress() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.error_login_add_address)
        dialog.setOkText(R.string.label_enter)
        dialog.setOnOkClickListener {
            dialog.dismiss()
            RedirectController.redirect(requireActivity(), ModuleName.LOGIN, REQUEST_LOGIN)
        }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun showRequireLoginToEditAddress() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.error_address_login)
        dialog.setOkText(R.string.label_enter)
        dialog.setOnOkClickListener {
            dialog.dismiss()
            RedirectController.redirect(requireActivity(), ModuleName.LOGIN)
        }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun updateCartFooter(cart: Cart) {
        cartFooter.setCart(cart)
    }

    /**
     * The group travels as JSON under its own extra key, separate from the per-seller key used
     * below.
     */
    override fun onClickSeeProducts(group: FreightByGroup) {
        val intent = Intent(context, CheckoutAddressProductsByFreightActivity::class.java)
        intent.putJsonExtra("ExtraFreightByGroup", group)
        startActivity(intent)
    }

    /**
     * Taps are ignored while a delayed selection is pending or while editing is disabled.
     */
    override fun onClickAddress(address: ClientAddress) {
        if (!disableEditAddress && !isWaitingAddressChange()) {
            presenter.checkToEditAddress(address)
        }
    }

    /**
     * Opens the per-seller freight chooser; onResume reloads the screen when it returns.
     */
    override fun onClickChangeFreight(freight: FreightBySellerV2) {
        val intent = Intent(context, CheckoutAddressSelectFreightBySellerActivity::class.java)
        intent.putJsonExtra("ExtraFreightBySeller", freight)
        startActivity(intent)
    }

    override fun onClickSeeProducts(freight: FreightBySellerV2) {
        val intent = Intent(context, CheckoutAddressProductsByFreightActivity::class.java)
        intent.putJsonExtra("ExtraFreightBySeller", freight)
        startActivity(intent)
    }

    /**
     * Blocked while a selection is pending. After validation, a store pickup that has a
     * responsible person's name goes through the presenter's withdraw update instead of moving on
     * directly.
     */
    private fun onNextClick() {
        if (isWaitingAddressChange()) {
            return
        }
        if (isValid()) {
            if (freightView.isWithdraw() && freightView.getNameResponsible().isNullOrEmpty().not()){
                setNameForPickUpAtStore()
            } else {
                goToNextStep()
            }
        }
    }

    /**
     * Returns without doing anything if either the freight or the group is missing. Otherwise it
     * stores the name on the freight before handing both to the presenter.
     */
    private fun setNameForPickUpAtStore(){
        val freight = freightView.getFreight() ?: return
        val freightByGroup = freightView.getGroup() ?: return
        freight.receiverName = freightView.getNameResponsible()
        presenter.updateUserWithdraw(freight, freightByGroup)
    }

    private fun onAddAddressClick() {
        if (isWaitingAddressChange()) {
            return
        }
        presenter.checkToAddAddress()
    }

    /**
     * Removes the Runnable from the handler and clears the pending flag, so isWaitingAddressChange
     * turns false.
     */
    private fun cancelAddressChangeDelayed() {
        addressLazyChange?.also {
            handler.removeCallbacks(it)
            addressLazyChange = null
        }
    }

    private fun isWaitingAddressChange() = addressLazyChange != null

    private fun onRemoveProductsWithoutFreightClick() {
        presenter.removeProductsWithoutFreight()
    }

    /**
     * A dialog with only a title and a message; it sets no listeners, so it needs no follow-up
     * action.
     */
    private fun showErrorDialog(@StringRes message: Int) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(message)
        dialog.show()
    }

    /**
     * The checks run in a fixed order: address, then placeholder, then unavailable products, then
     * the visible freight panel. Each failure shows a dialog and, where possible, scrolls to the
     * problem.
     */
    private fun isValid(): Boolean {
        // A selected address with a null number, or none at all, fails before any panel is
        // examined.
        if (CartManager.getCart()?.shipping?.selectedAddress?.number == null) {
            showErrorDialog(R.string.error_address_checkout_next_button)
            return false
        }

        if (addressEmptyPlaceHolder.isVisible()) {
            showErrorDialog(R.string.error_address_checkout_next_button)
            return false
        }

        if (unavailableProduct.isVisible()) {
            showErrorDialog(R.string.dialog_checkout_address_unavailable_products_error)
            scrollView.scrollVerticalTo(unavailableProduct, true)
            return false
        }

        if (freightView.isVisible()) {
            if (freightView.isValid()) {
                return true
            }

            // Scrolls only if the freight view reports an invalid child, and the dialog appears
            // either way.
            freightView.getInvalidView()?.also {
                scrollView.scrollVerticalTo(it, true)
            }

            freightView.showInvalidDialog()

            return false
        }

        if (freightBySellerList.isVisible()) {
            if (freightBySellerAdapter.isValid()) {
                return true
            }

            // A negative position means no invalid card was found. findViewByPosition returns null
            // for items not laid out, so the scroll is skipped but the dialog still appears.
            val invalidPosition = freightBySellerAdapter.getInvalidPosition()
            if (invalidPosition >= 0) {
                freightBySellerList.layoutManager?.findViewByPosition(invalidPosition)?.also {
                    scrollView.scrollVerticalTo(it, true)
                }
            }

            showErrorDialog(R.string.dialog_checkout_address_seller_without_freight_error)

            return false
        }

        // When no freight panel is visible, the method returns false without any dialog.
        return false;
    }

    companion object {
        /**
         * These request codes are distinct; only REQUEST_LOGIN is matched in onActivityResult.
         */
        private const val REQUEST_LOGIN = 337
        private const val REQUEST_ADD_ADDRESS = 338
        private const val REQUEST_EDIT_ADDRESS = 339

        fun newInstance(): CheckoutAddressFragment {
            return CheckoutAddressFragment()
        }
    }
}
