package br.com.mibevel.product.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens a product: a Product, a redirect whose contentUrl is the product's id, or the id itself.
 */
@Keep
class ProductController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, ProductActivity::class.java).putExtra(ProductActivity.EXTRA_PRODUCT_ID, when (param) {
            is Product -> param.id
            is Redirect -> param.contentUrl
            else -> param?.toString()
        })
}
