package br.com.mibevel.product.presentation.skulist

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ProductSkuListContract {

    /**
     * Rows are (quantity chosen, sku).
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setAddToCartEnable(enable: Boolean)
        fun setTotalPrice(price: Float)
        fun setSkuList(items: List<Pair<Int, Sku>>)
        fun showInitConnectionError()
        fun showEmptySearchResult()
        fun onAddProductSuccess()
    }

    interface Presenter {
        fun init(product: Product)
        fun addToCart()
        fun filter(query: String)
        fun reinitialize()
        fun changeSkuQuantity(position: Int, quantity: Int)
    }
}
