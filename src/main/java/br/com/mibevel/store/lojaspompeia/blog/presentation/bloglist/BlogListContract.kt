/*
 * Defines what the list screen and its presenter exchange: the presenter takes page requests, and
 * the view takes one of four outcomes, plus loading-dialog and error handling from its parent
 * interfaces.
 */
package br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface BlogListContract {

    interface View: LoadingDialogInterface, ErrorHandlerInterface {
        fun showInitError(error: MibevelError)
        fun showEmptyList()
        fun displayList(items: List<DTOBlogNews>)
        fun addMore(items: List<DTOBlogNews>)
    }

    interface Presenter {
        /**
         * addMore is nullable and defaults to false; only true sends results to the view's
         * addMore.
         */
        fun getBlogList(page: Int, size: Int, addMore: Boolean? = false)
    }
}
