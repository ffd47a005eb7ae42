/*
 * Pairs a view that displays a product location result with a presenter that requests it by SKU
 * id.
 */
package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.LocationProductResult

interface AvailableContract {
    interface View {
        fun showLocationProduct(locationProductResult: LocationProductResult)
    }

    interface Presenter {
        fun getLocalizationProduct(skuId: String)
    }
}
