/*
 * Presenter that confirms a chosen postal code and store. It either asks the view to confirm a
 * change first, or sends the choice to the SellerWhiteLabelManager singleton through
 * setHeaderSalesChannel. On a VALID reply it saves the store, then either records it as the
 * default or clears the default, and opens home; every other outcome goes to view.showError.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class DetailPostalCodePresenter(private val view: DetailPostalCodeContract.View) : DetailPostalCodeContract.Presenter {

    /**
     * Singleton shared with other screens, so the store saved here is the one later read back at
     * the comparison in startNavigate.
     */
    private val manager = SellerWhiteLabelManager.getInstance()

    override fun checkAnotherPostalCode() {
        view.goToChooseSwl()
    }

    override fun startNavigate(selectedPostalCode: String, store: StoreSwlModel?, hasAnotherPostalCode: Boolean, navigateDefaultPostalCode: Boolean) {

        // Confirmation is needed only when all three hold: another postal code exists, the cart is
        // not empty, and the store differs from the saved one. If both ids are null, they count as
        // equal and no prompt is shown.
        if (hasAnotherPostalCode && CartManager.getItemsCount(CartManager.getCart()) > 0 && store?.idStore != manager.sellerWhiteLabelStore?.idStore) {
            view.askForChangePostalCode()
            return
        }

        manager.setHeaderSalesChannel(selectedPostalCode, store, object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {

            override fun onSuccess(result: ResponseMessageSwlModel) {
                // Any codeDescription other than VALID shows result.message and saves nothing.
                if (result.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                    manager.saveSellerWhiteLabelStore(store)
                    // The current store is always saved; this flag only chooses between also
                    // making it the default and clearing any stored default.
                    if (navigateDefaultPostalCode) {
                        manager.saveDefaultSellerWhiteLabelStore(store)
                    } else {
                        manager.clearDefaultSellerWhiteLabelStore()
                    }
                    view.goToHome()
                } else {
                    view.showError(result.message)
                }
            }

            override fun onError(error: MibevelError) {
                view.showError(error.message)
            }
        })
    }
}
