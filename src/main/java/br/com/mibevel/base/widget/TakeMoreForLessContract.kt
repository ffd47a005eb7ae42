/*
 * Declares the display and request roles that the take-more-for-less widget and its presenter
 * play.
 */
package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.PricesFixedReturn

interface TakeMoreForLessContract {
    interface View {
        fun showPriceInfo(data: PricesFixedReturn)
    }

    interface Presenter {
        fun getPriceInfo(skuId: String)
    }

}
