/*
 * Fetches one page of blog news through BlogManager and routes the result to the view. The loading
 * dialog is shown before the request and dismissed in both callbacks.
 */
package br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.blog.manager.BlogManager
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews
import com.google.gson.reflect.TypeToken

class BlogListPresenter(private val view: BlogListContract.View) : BlogListContract.Presenter {
    override fun getBlogList(page: Int, size: Int, addMore: Boolean?) {
        view.showLoadingDialog()

        // The TypeToken keeps the generic List<DTOBlogNews> type at runtime for the
        // ServiceObserver.
        val type = object : TypeToken<List<DTOBlogNews>>() {}.type
        BlogManager.getInstance().getBlogList(page, size, object : ServiceObserver<List<DTOBlogNews>>(type) {
            override fun onSuccess(result: List<DTOBlogNews>) {
                view.dismissLoadingDialog()
                // Emptiness is checked first, so an empty page goes to showEmptyList even when
                // addMore is true. A null or false addMore goes to displayList.
                when {
                    result.isEmpty() -> view.showEmptyList()
                    addMore == true -> view.addMore(result)
                    else -> view.displayList(result)
                }
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                // Every failure goes to showInitError, whichever page was requested.
                view.showInitError(error)
            }
        })
    }


}
