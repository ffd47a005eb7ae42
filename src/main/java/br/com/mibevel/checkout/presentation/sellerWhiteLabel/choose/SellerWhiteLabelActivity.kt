package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * The postal-code store chooser of the checkout; here only the key under which its screens pass a
 * postal code's stores (RangePostalCodeSwlModel as JSON).
 */
class SellerWhiteLabelActivity : MibevelBaseActivity() {

    companion object {
        const val RANGE_POSTAL_CODE = "RANGE_POSTAL_CODE"
    }
}
