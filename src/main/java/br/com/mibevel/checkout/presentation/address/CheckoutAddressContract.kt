/*
 * Defines the MVP contract for the checkout address and freight step. The view calls `Presenter`
 * for user actions such as selecting, adding or editing an address, removing products that have no
 * freight, or choosing pickup. `Presenter` also extends the freight-selection listener, so freight
 * picks and "see products" taps reach it. `View` combines the loading, error, toast and
 * checkout-base interfaces with rendering calls for the address list and for each freight outcome.
 */
package br.com.mibevel.checkout.presentation.address

import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightContract
import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutAddressContract {
    interface Presenter : CheckoutAddressSelectFreightContract.Listener {
        fun selectAddress(address: ClientAddress)
        fun removeProductsWithoutFreight()
        fun reload()
        fun checkToAddAddress()
        fun checkToEditAddress(address: ClientAddress)
        fun updateUserWithdraw(freight: Freight, group: FreightByGroup)
        fun init()
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface, CheckoutBaseContract.View {
        /**
         * `selected` is an index into `addresses`. It is -1 when the cart's selected address is
         * not in the list.
         */
        fun setAddressList(addresses: List<ClientAddress>, selected: Int)
        fun showEmptyAddressList()
        /**
         * A non-null address is the cart's current address that failed checkout validation, so the
         * form can start from it.
         */
        fun openAddAddress(address: ClientAddress? = null)
        fun openEditAddress(address: ClientAddress)
        /**
         * An empty list means that no cart item has freight. Otherwise the list holds only the
         * affected items.
         */
        fun showUnavailableFreightForProducts(products: List<CartItem>)
        /**
         * Used when the freight options form a single group, whereas `showFreightBySeller`
         * receives two or more groups.
         */
        fun showFreightForSeller(freight: FreightByGroup)
        fun showFreightBySeller(freight: List<FreightBySellerV2>)
        fun showRequireLoginToAddAddress()
        fun showRequireLoginToEditAddress()
        fun onClickSeeProducts(group: FreightByGroup)
        fun updateCartFooter(cart: Cart)
        fun hideFreight()
    }
}
