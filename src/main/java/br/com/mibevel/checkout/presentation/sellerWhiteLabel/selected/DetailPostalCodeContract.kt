/*
 * Pairs the screen that shows the single store found for a postal code with its presenter. The
 * presenter starts navigation with that store, or checks for another postal code.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel

interface DetailPostalCodeContract {

    interface View {
        fun goToChooseSwl()
        fun goToHome()
        fun showError(error: String)
        fun askForChangePostalCode()
    }

    interface Presenter {
        fun checkAnotherPostalCode()
        fun startNavigate(selectedPostalCode: String, store: StoreSwlModel?, hasAnotherPostalCode: Boolean, navigateDefaultPostalCode: Boolean)
    }
}
