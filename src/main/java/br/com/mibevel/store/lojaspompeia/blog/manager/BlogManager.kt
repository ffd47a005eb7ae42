/*
 * Abstraction for fetching one page of blog news; getInstance always returns the single shared
 * BlogRepository.
 */
package br.com.mibevel.store.lojaspompeia.blog.manager

import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews

interface BlogManager {

    fun getBlogList(page: Int, size: Int, callback: ServiceObserver<List<DTOBlogNews>>?)

    companion object {
        fun getInstance(): BlogManager = BlogRepository.getInstance()
    }
}
