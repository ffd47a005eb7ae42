/*
 * MVP contract for the client address screen. The presenter loads or saves an address, fetches
 * place predictions and details, autocompletes a postal code and handles store ranges. It reports
 * back through the View callbacks, which also inherit loading-dialog and error-handling behaviour.
 */
package br.com.mibevel.client.presentation.address

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.PlaceDetails
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ClientAddressContract {
    interface Presenter {
        fun init(address: ClientAddress?, isFromCheckout: Boolean)
        fun checkSaveAddress(address: ClientAddress)
        fun getPredictions(input: String)
        fun getPlaceDetails(place: String)
        fun autoCompletePostalCode(postalCode: String, isFromCheckout: Boolean)
        fun removeAddress()
        fun saveAddress(address: ClientAddress)
        /**
         * Takes the same RangeTypes and address that View.loseCartBySellerWhiteLabel receives, so
         * the view has both values to pass back.
         */
        fun redirectOptionsSellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun fillFields(address: ClientAddress)
        fun showAddressSuggestion(result: AddressPredictions)
        fun showAddressNotFound()
        fun fillPlaceDetails(placeDetails: PlaceDetails)
        fun onSaveSuccess()
        fun onRemoveSuccess()
        fun goHome()
        /**
         * The range model is nullable, so implementations must handle navigating without range
         * data.
         */
        fun goOthersPostalCodeSwl(rangePostalCodeSwlModel: RangePostalCodeSwlModel?)
        fun emptySellerWhiteLabel()
        fun showErrorSellerWhiteLabel()
        fun loseCartBySellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress)
    }
}
