/*
 * Backs an address form screen: it fills the view from an address being edited, looks up an
 * address by postal code, saves or removes addresses, and fetches place suggestions and details.
 * Each operation is asynchronous, and its callback reports back to the view. A save started with
 * checkSaveAddress may first check the postal code's store range with the seller-white-label
 * manager. saveAddress then writes either to the cart, when the screen was opened from checkout,
 * or to the client account followed by attaching the client to the cart. The state set by init
 * (address, isFromCheckout) shapes later saves and removals.
 */
package br.com.mibevel.client.presentation.address

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.client.presentation.address.utils.ClientInformeActionsExternalApis
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PlaceDetails
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.base.ClientUtils

class ClientAddressPresenter(internal val view: ClientAddressContract.View) : ClientAddressContract.Presenter {

    /**
     * The address given to init. Its id, cart id and token are copied onto addresses saved later,
     * and it is the only address removeAddress can delete.
     */
    private var address: ClientAddress? = null
    private var isFromCheckout: Boolean = false
    /**
     * While true, autoCompletePostalCode returns at once. It stays true for the whole lookup
     * request and while init fills the fields.
     */
    private var preventLoadPostalCode = false

    internal val managerSwl = SellerWhiteLabelManager.getInstance()

    internal val clientInformeActionsExternalApis: ClientInformeActionsExternalApis by lazy { ClientInformeActionsExternalApis() }

    override fun init(address: ClientAddress?, isFromCheckout: Boolean) {
        this.address = address
        this.isFromCheckout = isFromCheckout

        // Raised around fillFields so that any lookup requested while the stored address is being
        // written into the fields is ignored rather than sent.
        this.preventLoadPostalCode = true
        address?.let { this.view.fillFields(it) }
        this.preventLoadPostalCode = false

        clientInformeActionsExternalApis.recoverCurrentAddress()
    }

    override fun autoCompletePostalCode(postalCode: String, isFromCheckout: Boolean) {
        // Don't perform a new request while one is already running
        if (this.preventLoadPostalCode) return
        this.preventLoadPostalCode = true

        this.view.showLoadingDialog()

        val clientService = ClientService.getInstance()
        // The lookup request carries only the postal code.
        val clientAddress = ClientAddress().apply { this.postalCode = postalCode }

        clientService.getAddressFromCep(clientAddress, object : ClientCallback.ClientAddressReturn {
            override fun returnSuccess(result: ClientAddress) {
                // If the service returns a null or empty postal code, the typed one is kept, so
                // filling the fields does not blank it. For example, typed "01310100" and returned
                // "" gives "01310100".
                result.postalCode?.apply { if (isEmpty()) result.postalCode = postalCode } ?: run { result.postalCode = postalCode }

                view.dismissLoadingDialog()
                view.fillFields(result)

                // The fields are still filled first. A null or empty city is then reported as an
                // address not found.
                result.city?.apply { if (isEmpty()) view.showAddressNotFound() } ?: run { view.showAddressNotFound() }

                // Cleared on both success and error so the next lookup can run. If neither
                // callback fires, lookups stay blocked.
                preventLoadPostalCode = false
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                preventLoadPostalCode = false
            }
        })
    }

    override fun checkSaveAddress(address: ClientAddress) {
        // The range check runs only from checkout, with a seller white label active, and when the
        // default postal code does not allow buying without a zip. A null default counts as not
        // allowed, because of the != true test.
        val isNeedShowSwl = isFromCheckout && managerSwl.hasSellerWhiteLabel() && managerSwl.returnDefaultPostalCode()?.canBuyWithoutZip != true

        if (isNeedShowSwl) {
            view.showLoadingDialog()
            managerSwl.getRangePostalCode(address.postalCode, false,
                    object : ServiceObserver<RangePostalCodeSwlModel>(RangePostalCodeSwlModel::class.java) {
                        override fun onSuccess(result: RangePostalCodeSwlModel) {
                            // Only exactly one store counts as served. Zero stores, several stores
                            // or a null list all show the same "not served" message as a request
                            // error.
                            if (result.storeList?.size == 1) {
                                saveAddress(address)
                            } else {
                                view.dismissLoadingDialog()
                                view.showError(MibevelError.TreatedError("Atenção", "No momento não atendemos na sua área. Sinto muito."))
                            }
                        }

                        override fun onError(error: MibevelError) {
                            view.dismissLoadingDialog()
                            view.showError(MibevelError.TreatedError("Atenção", "No momento não atendemos na sua área. Sinto muito."))
                        }
                    })
        } else {
            saveAddress(address)

        }
    }

    override fun redirectOptionsSellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress) {
        view.showLoadingDialog()

        // Read before any request starts, so both branches use the ranges saved at call time.
        val savedRangeStoresSellerWhiteLabel = managerSwl.savedRangeStoresSellerWhiteLabel

        // The cart address is sent without waiting. Its result does not affect the flow below, and
        // its error is ignored.
        CartAddressManager.getInstance().addAddress(address, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                ExternalApis.sendAddAddress(listOf(address))
            }

            override fun onError(error: MibevelError) {
            }
        })

        if (type == SellerWhiteLabelRepository.RangeTypes.JUSTONERANGEFOUND) {
            // An absent saved postal code is sent as an empty string.
            managerSwl.setHeaderSalesChannel(
                    savedRangeStoresSellerWhiteLabel?.postalCode ?: "",
                    savedRangeStoresSellerWhiteLabel?.storeList?.get(0),
                    object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                        override fun onSuccess(result: ResponseMessageSwlModel) {
                            view.dismissLoadingDialog()
                            view.onSaveSuccess()
                        }

                        override fun onError(error: MibevelError) {
                            view.dismissLoadingDialog()
                            view.showError(error)
                        }
                    })
        } else {
            // Other range types hand the saved ranges to the view to choose from.
            view.dismissLoadingDialog()
            view.goOthersPostalCodeSwl(savedRangeStoresSellerWhiteLabel)
        }
    }

    override fun saveAddress(address: ClientAddress) {
        // Copying identity fields from the edited address lets the service treat the save as that
        // same address. When init received null, the incoming address is left as it is.
        this.address?.let { address.addressId = it.addressId; address.cartId = it.cartId; address.clientToken = it.clientToken }

        // From checkout, the address goes only to the cart. Otherwise it goes to the client
        // account.
        if (isFromCheckout) {
            view.showLoadingDialog()
            CartAddressManager.getInstance().addAddress(address, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    ExternalApis.sendAddAddress(listOf(address))
                    view.dismissLoadingDialog()
                    view.onSaveSuccess()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
        } else {
            view.showLoadingDialog()
            val callback = object : ClientCallback.ClientAddressReturn {
                override fun returnSuccess(result: ClientAddress) {
                    ExternalApis.sendAddAddress(listOf(result))

                    // The loading dialog stays open until onUpdateClientAddress finishes attaching
                    // the client to the cart.
                    onUpdateClientAddress(ClientUtils.get()?.token)
                }

                override fun returnError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            }

            val addressToken = address.clientToken

            // A non-empty token means an existing address, which is updated. Otherwise the
            // logged-in client's token, possibly null, is set and a new address is registered.
            if (addressToken != null && addressToken.isNotEmpty())
                ClientService.getInstance().updateAddress(address, callback)
            else {
                address.clientToken = ClientUtils.get()?.token
                ClientService.getInstance().registerNewAddress(address, callback)
            }

        }
    }

    override fun removeAddress() {
        // Does nothing when init received no address.
        val address = address ?: return

        view.showLoadingDialog()

        ClientService.getInstance().removeAddress(address, object : ServiceObserver<String>(String::class.java) {
            override fun onSuccess(result: String) {
                view.dismissLoadingDialog()
                view.onRemoveSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    // region Private
    private fun onUpdateClientAddress(token: String?) {
        // With no logged-in token, the loading dialog closes without showing success or an error.
        if (token == null) {
            view.dismissLoadingDialog()
            return
        }

        // Attaches the client to the cart by token. Only then is the save reported as successful.
        CartClientManager.getInstance().addClient(AddClient().apply { this.token = token }, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                view.onSaveSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
    // endregion

    override fun getPredictions(input: String) {
        // This method does not show the loading dialog itself, but both outcomes dismiss it.
        val callback = object : ClientCallback.ClientAddressPredictions {
            override fun returnSuccess(result: AddressPredictions) {
                view.dismissLoadingDialog()
                view.showAddressSuggestion(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }
        // The raw input is passed through unchanged, and the suggestions go straight to the view.
        ClientService.getInstance().getPredictions(input, callback)
    }

    override fun getPlaceDetails(place: String) {
        val callback = object : ClientCallback.ClientAddressPredictionsDetails {
            override fun returnSuccess(result: PlaceDetails) {
                view.dismissLoadingDialog()
                view.fillPlaceDetails(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }
        // The place value is forwarded as given, and the resulting details fill the form through
        // fillPlaceDetails.
        ClientService.getInstance().getPredictionDetails(place, callback)
    }
}
