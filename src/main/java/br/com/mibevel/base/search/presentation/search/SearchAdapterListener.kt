/*
 * Callbacks for taps on a search list's rows: text, query removal and product.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.Product

interface SearchAdapterListener {
    fun onClickText(text: String)
    fun onRemoveSearchQuery(query: String)
    fun openProduct(product: Product)
}
