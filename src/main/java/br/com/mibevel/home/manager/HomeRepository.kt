/*
 * Serves home content from the local Cache or from the store preference endpoint and reports to an
 * optional ServiceObserver. With caching on, a cached home with at least one element is delivered
 * and no request is made. Otherwise the fetched home is saved under the same id before the
 * callback gets it. One instance is shared through the companion object.
 */
package br.com.mibevel.home.manager

import android.os.Handler

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelServiceConfig

internal class HomeRepository : HomeManager {

    override fun getHome(id: String?, cache: Boolean, callback: ServiceObserver<Home>?) {
        if (cache) {
            val data = Cache().getHome(id)
            if (data != null && data.elements != null && data.elements.isNotEmpty()) {
                // The cached result is posted rather than delivered directly, so the callback runs
                // after getHome returns, as on the network path.
                Handler().post {
                    callback?.onSuccess(data)
                }
                return
            }
        }

        // For id 5 the URL ends in /storepreference/home?id=5; for a null id the query part is
        // left off.
        val url = "${getBaseUrl()}/storepreference/home${if (id == null) "" else "?id=$id"}"

        Service.get(url, ServiceCallback.create(ServiceObserver.create<Home>({ home ->
            // Keep the loaded home so later calls can be served from the cache
            if (cache) {
                Cache().saveHome(home, id)
            }
            callback?.onSuccess(home)
        }, { error ->
            callback?.onError(error)
        })))

    }

    private fun getBaseUrl(): String {
        return MibevelServiceConfig.url!!
    }

    companion object {
        private val instance = HomeRepository()

        fun getInstance(): HomeRepository {
            return instance
        }
    }
}
