package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager

class SellerWhiteLabelRepository {

    /** How many stores deliver to a postal code. */
    enum class RangeTypes {
        JUSTONERANGEFOUND,
        MORETHANONERANGEFOUND
    }
}
