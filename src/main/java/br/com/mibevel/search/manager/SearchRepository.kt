/*
 * Fetches the SKUs related to a relationship code by posting JSON to the configured service URL.
 * The shared instance wraps the code as {"Id": code} and passes the typed List<Sku> response to
 * the observer through ServiceCallback.
 */
package br.com.mibevel.search.manager

import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SearchRepository : SearchManager {

    companion object {
        val instance: SearchRepository = SearchRepository()
    }

    override fun getRelatedSku(relationship: String, callback: ServiceObserver<List<Sku>>?) {

        Service.post(
                getBaseUrl() + "/Search/Skus/byrelationcode",
                Gson().toJson(AnonymousGetRelatedSku(relationship)),
                ServiceCallback.create<List<Sku>>(callback)
        )

    }

    private fun getBaseUrl(): String {
        // If no URL is set, this returns an empty string, so the request uses only the path.
        return MibevelServiceConfig.url ?: ""
    }

    class AnonymousGetRelatedSku(
        @SerializedName("Id")
        val id: String
    )
}
