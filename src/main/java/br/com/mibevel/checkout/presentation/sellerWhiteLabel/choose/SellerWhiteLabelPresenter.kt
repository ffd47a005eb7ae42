/*
 * Drives the seller white label postal code screen by passing requests to the shared manager
 * singleton and turning its asynchronous results into navigation, loading and error calls on the
 * view. Each request is preceded by showing the loading dialog, and each result branch dismisses
 * it. The view is cast to the loading dialog and error handler interfaces, so the view passed in
 * must implement both or the cast throws. Stores picked here are saved through the manager so
 * later calls can read them back.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import android.util.Log
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

class SellerWhiteLabelPresenter(private val view: SellerWhiteLabelContract.View) : SellerWhiteLabelContract.Presenter {

    /**
     * Shared singleton, so a store saved here is visible to any other code that reads the same
     * instance.
     */
    private var manager = SellerWhiteLabelManager.getInstance()

    /**
     * A request is sent only when the cart is empty or deleting it is allowed; otherwise the view
     * is asked to confirm a postal code change.
     */
    override fun navigateWithoutPostalCode(selectedPostalCode: String, canBuyWithoutPostalCode: Boolean, canDeleteCart: Boolean) {
        (view as LoadingDialogInterface).showLoadingDialog()

        // If cart has no items or the user wants to delete cart
        if (CartManager.getItemsCount(CartManager.getCart()) <= 0 || canDeleteCart) {
            // Create default store
            val defaultStore = StoreSwlModel(
                nameStore = manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelName,
                idStore = manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelId
            )

            // Set the sales channel header for the selected postal code
            manager.setHeaderSalesChannel(selectedPostalCode,
                defaultStore, object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                    override fun onError(error: MibevelError) {
                        (view as ErrorHandlerInterface).showError(error)
                        view.dismissLoadingDialog()
                    }

                    override fun onSuccess(result: ResponseMessageSwlModel) {
                        // Status VALIDO
                        if (result.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                            // Save the selected store
                            manager.saveSellerWhiteLabelStore(defaultStore)

                            // If the user don't want to save the store as default
                            if(canBuyWithoutPostalCode) {
                                manager.clearDefaultSellerWhiteLabelStore()
                            } else {
                                manager.saveDefaultSellerWhiteLabelStore(defaultStore)
                            }

                            view.goHome()
                            view.dismissLoadingDialog()
                        }
                        else {      // Status INVALIDO
                            view.showError(result.message)
                            view.dismissLoadingDialog()
                        }
                    }
                })
        } else     // If the cart has items and the user don't want to delete them
        {
            view.dismissLoadingDialog()
            // No request was started on this path, so the dialog is dismissed before the prompt
            // appears.
            view.askForChangePostalCode(canBuyWithoutPostalCode)
        }
    }

    override fun checkDefaultPostalCode() {
        // The postal code, seller id and seller name must all be non-empty; if any one is missing,
        // the no postal code view is hidden and no request is made.
        if (!manager.returnDefaultPostalCode()?.defaultStorePostalCode.isNullOrEmpty() &&
            !manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelId.isNullOrEmpty() &&
            !manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelName.isNullOrEmpty()) {
            // Skip when the seller white label was already checked
            if(manager.isCheckSellerWhiteLabel())
                return

            (view as LoadingDialogInterface).showLoadingDialog()
            // Passes true as the second argument, while checkPostalCode passes false for its
            // lookup.
            manager.getRangePostalCode(
                manager.returnDefaultPostalCode()?.defaultStorePostalCode,
                true,
                object : ServiceObserver<RangePostalCodeSwlModel>(RangePostalCodeSwlModel::class.java) {
                    override fun onSuccess(result: RangePostalCodeSwlModel) {
                        val storeList = result.storeList
                        if(storeList.isNullOrEmpty()) {
                            view.hideNoPostalCode()
                            view.dismissLoadingDialog()
                        } else {
                            // When several stores come back, only the first one in the list is
                            // saved.
                            manager.saveSellerWhiteLabelStore(storeList[0])
                            view.showNoPostalCode()
                            view.dismissLoadingDialog()
                        }
                    }

                    // Failures are only logged, not shown to the user, and the view reacts as it
                    // does to an empty store list.
                    override fun onError(error: MibevelError) {
                        view.hideNoPostalCode()
                        view.dismissLoadingDialog()
                        Log.i("Error Swl", "Error in default postal code:${error.message}")
                    }
                })
        } else {
            view.hideNoPostalCode()
        }
    }

    override fun checkPostalCode(postalCode: String?) {
        (view as LoadingDialogInterface).showLoadingDialog()

        // postalCode may be null and is passed through unchanged.
        manager.getRangePostalCode(postalCode,
            false,
            object : ServiceObserver<RangePostalCodeSwlModel>(RangePostalCodeSwlModel::class.java) {
            override fun onSuccess(result: RangePostalCodeSwlModel) {
                // Range postal code with list empty (get default)
                val storeList = result.storeList
                // An empty or null list still navigates to the selected postal code screen,
                // carrying the requested postal code copied into the result.
                if (storeList.isNullOrEmpty()) {
                    view.dismissLoadingDialog()
                    result.postalCode = postalCode
                    view.goToSelectedPostalCode(result)
                } // More than one store goes to the store choice
                else {
                    view.dismissLoadingDialog()
                    // The list has at least one entry here, so one store goes straight to the
                    // selected screen and two or more go to the store choice screen.
                    if (result.storeList?.size!! > 1) {
                        view.goToOthersPostalCode(result)
                    } else {
                        view.goToSelectedPostalCode(result)
                    }
                }
            }

            // Unlike the default check, errors here are shown to the user as well as logged.
            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                (view as ErrorHandlerInterface).showError(error)
                Log.i("Error Swl", "Error get postal code:${error.message}")
            }
        })
    }
}
