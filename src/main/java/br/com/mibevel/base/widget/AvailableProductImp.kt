/*
 * Presenter that asks the shared search service for a SKU's location and passes a successful
 * result straight to the widget it was built with. Failed lookups are ignored.
 */
package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.LocationProductResult
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService

class AvailableProductImp(availableProductWidget: AvailableProductWidget) : AvailableContract.Presenter {

    private val locationProductReturn = object : SearchCallback.LocationProductReturn {

        override fun returnSuccess(result: LocationProductResult) {
            availableProductWidget.showLocationProduct(result)
        }

        // Errors are ignored, so the widget never inflates its layout and stays empty.
        override fun returnError(error: MibevelError) {
        }
    }

    override fun getLocalizationProduct(skuId: String) {
        SearchService.getInstance().getLocationProductSearch(skuId, locationProductReturn)
    }
}
