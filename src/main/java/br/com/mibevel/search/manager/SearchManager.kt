package br.com.mibevel.search.manager

import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver

interface SearchManager {
    /**
     * The skus sharing a relation code (e.g. the other colours of a product).
     */
    fun getRelatedSku(relationship: String, callback: ServiceObserver<List<Sku>>?)
}
