/*
 * Requests fixed-price tiers for a SKU from the search service and passes a successful response to
 * the widget for display.
 */
package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService

class TakeMorForLessImpl (private val takeMoreForLessWidget: TakeMoreForLessWidget): TakeMoreForLessContract.Presenter {

    /**
     * One callback object is reused for every request this presenter makes. The widget is only
     * called when the request succeeds.
     */
    private val priceFixedProductReturn = object : SearchCallback.PriceFixedProductReturn {
        override fun returnSuccess(response: PricesFixedReturn) {
            return takeMoreForLessWidget.showPriceInfo(response)
        }

        override fun returnError(mibevelError: MibevelError) {
        }
    }
    override fun getPriceInfo(skuId: String) {
        SearchService.getInstance().getPriceInfo(skuId, priceFixedProductReturn)
    }
}
