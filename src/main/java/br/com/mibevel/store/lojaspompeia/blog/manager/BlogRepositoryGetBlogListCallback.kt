/*
 * Adapts ServiceCallback results to a ServiceObserver: success passes the unparsed response
 * string, and errors go to onError.
 */
package br.com.mibevel.store.lojaspompeia.blog.manager

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews

// Forwards the raw service response to the optional observer
class BlogRepositoryGetBlogListCallback(private val callback: ServiceObserver<List<DTOBlogNews>>?) : ServiceCallback {
    override fun returnSuccess(stringReturn: String) {
        callback?.returnSuccess(stringReturn)
    }

    /**
     * With a null observer, both outcomes are dropped without any effect.
     */
    override fun returnError(error: MibevelError) {
        callback?.onError(error)
    }
}
