/*
 * Couples FavoriteActivity and its presenter: the presenter drives loading, paging and removal,
 * and calls back into the View to fill, extend, empty or reset the list. removeIfExistsAdapter and
 * countItemAdapter let the presenter inspect the current rows when a favourite event arrives.
 */
package br.com.mibevel.favorite.presentation

import android.content.Context
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchResult

interface FavoriteContract {

    /**
     * The presenter shows the loading dialog through LoadingDialogInterface.
     */
    interface View {
        fun forceUpdate()
        /**
         * True only when a row with the event's product id was removed.
         */
        fun removeIfExistsAdapter(event: FavoriteManager.FavoriteEvent): Boolean
        fun countItemAdapter(): Int
        fun showEmpty()
        fun dismissLoadingDialog()
        fun showError(message: String?)
        fun showNoConnection(error: MibevelError)
        fun fillAdapter(result: SearchResult)
        /**
         * Appends after the current rows, while fillAdapter replaces them.
         */
        fun addMore(products: MutableList<Product>)
    }

    interface Presenter {
        fun onMessageEvent(event: FavoriteManager.FavoriteEvent)
        fun init()
        fun reinitialize()
        fun updateProductList()
        fun getProductList()
        fun setProductList(result: SearchResult)
        fun removeFavoriteContext(context: Context, product: Product)
        fun removeProduct(product: Product)
        fun onShowLoadMore()
    }
}
