package br.com.mibevel.product.presentation.skulist

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService
import java.text.Normalizer

/**
 * Loads the product's skus with their current stock, keeps the quantity chosen for each and adds
 * the chosen ones to the cart. Positions are those of the list shown, which a filter narrows.
 */
class ProductSkuListPresenter(private val view: ProductSkuListContract.View) : ProductSkuListContract.Presenter {

    private lateinit var product: Product
    private var skus = listOf<Sku>()
    private var quantities = IntArray(0)
    private var shown = listOf<Int>()

    override fun init(product: Product) {
        this.product = product
        reinitialize()
    }

    override fun reinitialize() {
        view.showLoadingDialog()
        SearchService.getInstance().searchSkuIds(product.skus.mapNotNull { it.id }, object : SearchCallback.SearchReturn {
            override fun returnSuccess(result: SearchResult) {
                view.dismissLoadingDialog()
                skus = result.products?.firstOrNull { it.id == product.id }?.skus.orEmpty()
                quantities = IntArray(skus.size)
                if (skus.isEmpty()) view.showInitConnectionError() else filter("")
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showInitConnectionError()
            }
        })
    }

    override fun filter(query: String) {
        val text = plain(query)
        shown = skus.indices.filter { plain(skus[it].name ?: product.name ?: "").contains(text) }
        if (shown.isEmpty()) view.showEmptySearchResult() else view.setSkuList(shown.map { quantities[it] to skus[it] })
    }

    override fun changeSkuQuantity(position: Int, quantity: Int) {
        quantities[shown[position]] = quantity
        view.setTotalPrice(skus.indices.sumOf { quantities[it] * ProductHelper.getSellerAvailable(skus[it]).Price.toDouble() }.toFloat())
        view.setAddToCartEnable(quantities.any { it > 0 })
    }

    override fun addToCart() {
        view.showLoadingDialog()
        val entries = skus.indices.filter { quantities[it] > 0 }.map { Triple(product, skus[it], quantities[it]) }
        CartProductManager.getInstance().addProducts(entries, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                view.onAddProductSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }, "sku_list")
    }

    private fun plain(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()
}
