/*
 * Fetches blog news by building a paged GET URL and handing the response to
 * BlogRepositoryGetBlogListCallback.
 */
package br.com.mibevel.store.lojaspompeia.blog.manager

import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews

class BlogRepository : BlogManager {

    companion object {
        /**
         * Created once with the companion and shared by every getInstance call.
         */
        private val instance: BlogRepository = BlogRepository()

        fun getInstance() = instance
    }

    override fun getBlogList(page: Int, size: Int, callback: ServiceObserver<List<DTOBlogNews>>?) {
        // For page 2 and size 10 the URL ends in /blog/get?page=2&size=10 after the configured API
        // base.
        val url = "${getBaseUrl()}/blog/get?page=$page&size=$size"
        Service.get(url, BlogRepositoryGetBlogListCallback(callback))
    }

    private fun getBaseUrl() = MibevelApplication.getInstance().getString(R.string.MIBEVEL_NEW_API_URL)

}
