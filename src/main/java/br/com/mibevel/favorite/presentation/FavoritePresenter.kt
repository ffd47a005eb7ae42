/*
 * Loads the favorites list into the view one page of REQUEST_SIZE items at a time, and keeps
 * offset and total matching loads and removals. getProductList requests a page from the current
 * offset and passes the result to setProductList, which shows the empty state, asks again after an
 * empty page, or fills the adapter; onShowLoadMore appends later pages. A confirmed removal in
 * removeProduct, or an offline REMOVE event the view could apply locally, lowers offset and total
 * by one so the next request starts one item earlier. isLoading, isRemoving and needUpdate link
 * these paths: a load-more asked for during a removal is put off until that removal succeeds.
 */
package br.com.mibevel.favorite.presentation

import android.content.Context
import android.widget.Toast

import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.favoritepresenter.FavoriteCallback
import br.com.mibevel.favoritepresenter.FavoriteService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

class FavoritePresenter(
        private val view: FavoriteContract.View,
        private val context: Context
) : FavoriteContract.Presenter {
    /**
     * Used as the limit on every getFavorites call and as the amount offset grows by after each
     * successful page.
     */
    private val REQUEST_SIZE = 10
    /**
     * Start index of the next page request: grows by REQUEST_SIZE per successful page, shrinks by
     * one per removal, and returns to 0 when a removal fails.
     */
    private var offset: Int = 0
    /**
     * Item count from the latest result, compared with offset to decide whether more pages remain.
     */
    private var total: Int = 0
    /**
     * True while a load-more request is open, so onShowLoadMore does not send a second one.
     */
    private var isLoading: Boolean = false
    /**
     * Set when a load-more arrives during a removal; a successful removal clears it and runs
     * onShowLoadMore again.
     */
    private var needUpdate: Boolean = false
    private var isRemoving: Boolean = false
    /**
     * Monitor held around the offset, total and isLoading changes in the event and load-more
     * paths.
     */
    private var lock = Any()

    override fun onMessageEvent(event: FavoriteManager.FavoriteEvent) {
        if (event.isOnline) {
            view.forceUpdate()
        } else {
            if (event.type == FavoriteManager.FavoriteEvent.Type.ADD) {
                view.forceUpdate()
            } else if (event.type == FavoriteManager.FavoriteEvent.Type.REMOVE) {
                // Because of short-circuiting, removeIfExistsAdapter runs only when realProductId
                // is present; if it is absent or the view finds no item, the list is refreshed in
                // full instead.
                if (event.favorite?.realProductId != null && view.removeIfExistsAdapter(event)) {
                    synchronized(lock) {
                        offset -= 1
                        total -= 1

                        // The count is read after removeIfExistsAdapter has already taken the item
                        // out.
                        if (view.countItemAdapter()==1){
                            view.showEmpty()
                        }

                    }
                } else {
                    view.forceUpdate()
                }
            }
        }

        // Runs on every event path, including the ones that only force an update.
        view.dismissLoadingDialog()
    }

    override fun init() {

    }

    override fun reinitialize() {

    }

    override fun updateProductList() {
        (view as LoadingDialogInterface).showLoadingDialog()
        getProductList()
    }

    override fun getProductList() {
        FavoriteService.getInstance(context).getFavorites(REQUEST_SIZE, offset, object  : FavoriteCallback.SearchReturn {

            override fun returnSuccess(result: SearchResult) {
                // Grows by a full page whatever the page size: offset 0 becomes 10 even if only 3
                // products came back.
                offset += REQUEST_SIZE
                setProductList(result)
            }

            override fun returnError(error: MibevelError) {
                view.showError( if (error.message == null) "An error occurred!" else { error.message!! } )

                error.code?.let {
                    // Only for code -2 is the no-connection state shown and the dialog closed
                    // here.
                    if (it == -2) {
                        view.showNoConnection(error)
                        view.dismissLoadingDialog()
                    }
                }
            }
        })
    }

    override fun setProductList(result: SearchResult) {

        if (result.products == null || result.total == 0) {
            view.dismissLoadingDialog()
            view.showEmpty()
        } else {
            // The !! throws if products is present but total is null.
            total = result.total !!
            if (total <= offset && result.products!!.size==0) {
                view.dismissLoadingDialog()
                view.showEmpty()

            } else{
                // Reached only when total > offset, so an empty page leads to the next request:
                // total 25 and an empty first page move offset to 10, then items 10 to 19 are
                // fetched.
                if (result.products !!.size == 0) {
                    getProductList()
                    view.dismissLoadingDialog()
                } else {
                    view.dismissLoadingDialog()
                    view.fillAdapter(result)
                }
            }

        }


    }

    override fun removeFavoriteContext(context: Context, product: Product) {
        FavoriteManager.removeFavoriteContext(context, product)
    }

    override fun removeProduct(product: Product) {

        // An empty adapter goes straight to the empty state without calling the service.
        if (view.countItemAdapter()==0){
            view.showEmpty()
            return
        }
        (view as LoadingDialogInterface).showLoadingDialog()
        isRemoving = true
        FavoriteService.getInstance(context).removeFavorite(product.realId, object : FavoriteCallback.FavoriteReturn {
            override fun returnSuccess(result: ReturnMessage) {

                if (result.success) {
                    // The local favorite record is removed only after the service reports success.
                    removeFavoriteContext(context, product)
                    isRemoving = false
                    // Removed items shift later ones down: with offset 20, one removal makes the
                    // next page start at 19.
                    offset-=1
                    total-=1

                    if (needUpdate) {
                        needUpdate = false
                        onShowLoadMore()
                    }
                    view.dismissLoadingDialog()

                } else {
                    // An unsuccessful result leaves offset and total as they were.
                    isRemoving = false
                    view.dismissLoadingDialog()
                }

            }

            override fun returnError(error: MibevelError) {

                // Code -2 shows the shared error text; any other error shows a message naming the
                // product.
                if (error.code != null && error.code == -2){
                    Toast.makeText(
                            context,
                            MibevelErrorMessage.getMessage(context, error),
                            Toast.LENGTH_SHORT
                    ).show()
                }else{
                    Toast.makeText(context, "Não foi possível remover dos favoritos o produto ${product.name}", Toast.LENGTH_SHORT).show()
                }
                isRemoving = false
                // Paging starts again from the first page, with the dialog shown by
                // updateProductList.
                offset = 0
                updateProductList()
                view.dismissLoadingDialog()
            }

        })

    }

    override fun onShowLoadMore() {
        synchronized(lock) {

            (view as LoadingDialogInterface).showLoadingDialog()
            if (!isLoading) {
                // No pages remain.
                if (total <= offset) {
                    if (view.countItemAdapter()==1){
                        view.dismissLoadingDialog() }
                    else {
                        view.dismissLoadingDialog()
                    }
                } else {
                    // A removal is still open, so the load is put off through needUpdate.
                    if (isRemoving) {
                        needUpdate = true
                        view.dismissLoadingDialog()
                    } else {
                        isLoading = true

                        FavoriteService.getInstance(context).getFavorites(REQUEST_SIZE, offset, object  : FavoriteCallback.SearchReturn {
                            override fun returnSuccess(result: SearchResult) {
                                synchronized(lock) {
                                    offset += REQUEST_SIZE
                                    isLoading = false
                                    // total is refreshed from each page; the !! throws if the
                                    // response has no total.
                                    total = result.total !!

                                    result.products?.let { view.addMore(it as MutableList<Product>) }

                                    // The empty state is shown only when no pages remain and the
                                    // adapter holds nothing.
                                    if (total <= offset && view.countItemAdapter() == 0) {
                                        view.showEmpty()
                                    }
                                }
                                view.dismissLoadingDialog()
                            }

                            override fun returnError(error: MibevelError) {
                                synchronized(lock) {
                                    isLoading=false
                                }
                                view.showError(error.message)
                                if (error.code != null && error.code == -2){
                                    Toast.makeText(context, MibevelErrorMessage.getMessage(context, error), Toast.LENGTH_SHORT).show()
                                }
                                view.dismissLoadingDialog()
                            }
                        })
                        view.dismissLoadingDialog()

                    }
                }
            }
        }
    }
}
