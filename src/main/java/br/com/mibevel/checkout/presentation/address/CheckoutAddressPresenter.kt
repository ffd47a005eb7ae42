/*
 * Drives the checkout address and freight step. It reads the cart from the `CartRepository`
 * singleton, keeps only addresses complete enough for checkout, shows them with the selected
 * index, then decides how freight is shown. Actions that change the cart go through the cart
 * managers with `ServiceObserver` callbacks. Each callback dismisses the loading dialog, then
 * either refreshes from the returned cart or shows the error. The address rules depend on the
 * store's country code in `StoreConfig` and on the current locale.
 */
package br.com.mibevel.checkout.presentation.address

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.util.Locale

class CheckoutAddressPresenter(val view: CheckoutAddressContract.View) : CheckoutAddressContract.Presenter {

    private val managerSwl: SellerWhiteLabelManager = SellerWhiteLabelManager.instance

    /**
     * Read on every call rather than cached, so each use sees the repository's current cart.
     */
    private fun getCartManager(): CartRepository = CartRepository.instance

    override fun init() {
    }

    override fun reload() {
        updateAddress()
    }

    override fun checkToAddAddress() {
        val cart = getCartManager().cart ?: return

        if (!cart.isCanEditData) {
            view.showRequireLoginToAddAddress()
        } else {
            // The selected address is passed only when it fails validation, so the user can
            // complete it. A valid selection opens an empty form.
            view.openAddAddress(
                if (!this.validForCheckout(cart.shipping?.selectedAddress)) cart.shipping?.selectedAddress
                else null
            )
        }
    }

    override fun checkToEditAddress(address: ClientAddress) {
        val cart = getCartManager().cart ?: return

        if (!cart.isCanEditData) {
            view.showRequireLoginToEditAddress()
        } else {
            view.openEditAddress(address)
        }
    }

    override fun selectAddress(address: ClientAddress) {
        val cart = getCartManager().cart ?: return
        // Choosing the address that is already selected sends no request.
        if (cart.shipping?.selectedAddress?.addressId == address.addressId) {
            return
        }

        this.view.showLoadingDialog()

        CartAddressManager.instance.addAddress(
            address,
            object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                    // The cart returned by the service refreshes both the list and the freight,
                    // without rereading the repository.
                    updateAddress(result)
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
    }

    override fun removeProductsWithoutFreight() {
        val cart = getCartManager().cart ?: return

        val productsWithoutFreight = this.getProductsWithoutFreight(cart)


        if (productsWithoutFreight.isEmpty()) {
            return
        }

        view.showLoadingDialog()
        CartProductManager.instance.removeProductItems(
            productsWithoutFreight,
            object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    // `messages` may be null, so a list is created before the removal notice is
                    // appended.
                    if (result.messages == null) {
                        result.messages = ArrayList()
                    }

                    // For example, removing 2 items appends "2 produtos removidos", which
                    // `CartConsumeMessages` then shows along with any server messages.
                    result.messages?.add(MibevelError("${productsWithoutFreight.size} produtos removidos"))

                    view.dismissLoadingDialog()
                    CartConsumeMessages(view, result)
                    // Only the freight is refreshed here. The address list is not rebuilt after
                    // products are removed.
                    updateFreight(result)
                    view.updateCheckoutStep()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
    }

    override fun updateUserWithdraw(freight: Freight, group: FreightByGroup) {
        view.showLoadingDialog()
        // Pickup goes through `CartManager` and, on success, moves straight to the next step
        // without refreshing freight.
        CartManager.setFreight(
            group.products.map { it.skuId },
            freight,
            object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                    view.goToNextStep()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
    }

    override fun onSelectFreight(group: FreightByGroup, freight: Freight) {
        view.showLoadingDialog()

        CartAddressManager
            .instance
            .setFreight(
                group.products.map { it.skuId },
                freight,
                object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result: Cart) {
                        view.dismissLoadingDialog()
                        updateFreight(result)
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        view.showError(error)
                    }
                }
            )
    }

    override fun onClickSeeProducts(group: FreightByGroup) {
        this.view.onClickSeeProducts(group)
    }

    fun updateAddress(mCart: Cart? = null) {
        // An explicit cart wins over the repository's cart. If both are null, nothing happens.
        val cart = mCart ?: this.getCartManager().cart ?: return

        val list = cart.shipping
            ?.availableAddresses
            ?.filter { this.validForCheckout(it) }

        // This covers a missing shipping object, a missing address list, or every address failing
        // validation, and freight is hidden in each case.
        if (list.isNullOrEmpty()) {
            this.view.showEmptyAddressList()
            this.view.hideFreight()
            return
        }


        // This gives -1 when the selected address is absent or was filtered out.
        val selectedPosition = list
            .indexOfFirst { it.addressId == cart.shipping?.selectedAddress?.addressId }


        this.view.setAddressList(list, selectedPosition)

        this.updateFreight(cart)
    }

    fun updateFreight(mCart: Cart? = null) {
        val cart = mCart ?: this.getCartManager().cart ?: return

        // The footer is refreshed before the freight checks, so it stays current even when freight
        // is unavailable.
        this.view.updateCartFooter(cart)

        val productsWithoutFreight = this.getProductsWithoutFreight(cart)

        if (productsWithoutFreight.isNotEmpty()) {
            // For example, if 3 items all lack freight, an empty list is sent. If 1 of 3 lacks it,
            // only that item is sent.
            if (productsWithoutFreight.size == cart.items?.size) {
                view.showUnavailableFreightForProducts(emptyList())
            } else {
                view.showUnavailableFreightForProducts(productsWithoutFreight)
            }
            return
        }

        val list = FreightBySellerV2.create(cart)

        // No groups marks every item unavailable, one group gets the single-seller view, and two
        // or more get the per-seller list.
        if (list.isEmpty()) {
            view.showUnavailableFreightForProducts(cart.items ?: emptyList())
        } else if (list.size == 1) {
            view.showFreightForSeller(list[0])
        } else {
            view.showFreightBySeller(list)
        }
    }


    private fun getProductsWithoutFreight(cart: Cart): List<CartItem> {
        // An item counts as lacking freight when `freightIds` is null or empty.
        return cart.items.filter { it.freightIds.isNullOrEmpty() }
    }

    private fun validForCheckout(address: ClientAddress?): Boolean {
        // A null address makes the first check true and short-circuits, so `address!!` is only
        // reached with a non-null address. Street, number and state are always required, while
        // neighborhood and postal code may be exempt.
        if (address?.street.isNullOrEmpty() || address?.number.isNullOrEmpty() ||
            address?.state.isNullOrEmpty() || !this.isValidNeighborhood(address?.neighborhood) ||
            !this.isValidPostalCode(address!!)) {
            return false
        }

        return true
    }

    private fun isValidPostalCode(address: ClientAddress): Boolean {
        val isEqual =
            StoreConfig.storePreferenceData?.countryCode == CountryCode.ECU.toString()
        // A store with country code ECU skips the postal code requirement.
        return if (isEqual) true else !address.postalCode.isNullOrEmpty()
    }

    private fun isValidNeighborhood(neighborhood: String?): Boolean {
        // Neighborhood is optional for an ECU store or when the locale is es-AR. Otherwise it must
        // be non-empty.
        return StoreConfig.storePreferenceData?.countryCode == CountryCode.ECU.toString()
                || Locale("es", "AR") == LocaleHelper.get()
                || !neighborhood.isNullOrEmpty()
    }

}
