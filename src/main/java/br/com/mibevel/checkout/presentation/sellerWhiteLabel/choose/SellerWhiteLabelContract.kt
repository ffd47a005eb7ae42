/*
 * Pairs the screen that chooses a seller white label store by postal code with its presenter. The
 * presenter checks a postal code typed by the client, or the one configured as default. The view
 * answers by opening the single-store detail or the store list, going home, or showing an error.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel

interface SellerWhiteLabelContract {

    interface View {
        fun showError(error: String)
        fun dismissLoadingDialog()
        fun goHome()
        fun askForChangePostalCode(canBuyWithoutPostalCode: Boolean)
        fun showNoPostalCode()
        fun hideNoPostalCode()
        fun goToSelectedPostalCode(rangePostalCodeSwlModel: RangePostalCodeSwlModel)
        fun goToOthersPostalCode(rangePostalCodeSwlModel: RangePostalCodeSwlModel)
    }

    interface Presenter {
        fun navigateWithoutPostalCode(selectedPostalCode: String, canBuyWithoutPostalCode: Boolean, canDeleteCart: Boolean)
        fun checkDefaultPostalCode()
        fun checkPostalCode(postalCode: String?)
    }
}
