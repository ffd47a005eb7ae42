/*
 * Shows the client's favourite products in a RecyclerView fed by an inner adapter, while
 * FavoritePresenter loads pages and answers through the View contract. fillAdapter replaces the
 * rows with a first page, addMore appends later pages, and showEmpty or showNoConnection swap the
 * list for a placeholder. The presenter is built in the field initialiser, and forceUpdate swaps
 * it for a fresh one. EventBus registration in onCreate is paired with unregistration in
 * onDestroy, and each favourite event is passed to the presenter on the main thread. Rows are
 * always located and removed by the product's realId.
 */
package br.com.mibevel.favorite.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.utils.PaginationListener
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.favorite.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The logged client's favourites, ten at a time as the list reaches its end; a row opens its
 * product or is removed. A favourite changed elsewhere (FavoriteEvent) reloads the list.
 */
class FavoriteActivity : MibevelBaseActivity(), FavoriteContract.View {

    /**
     * A var so forceUpdate can replace it; the activity is passed as both constructor arguments.
     */
    private var presenter: FavoriteContract.Presenter = FavoritePresenter(this, this)
    /**
     * Its products list is shared state that fillAdapter, addMore and remove change directly
     * before notifying.
     */
    private val adapter = Adapter()
    private lateinit var list: RecyclerView
    private lateinit var placeholder: MibevelPlaceHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        setTitle(R.string.label_favorites)
        setDisplayHomeAsUpEnabled(true)
        placeholder = findViewById(R.id.favorite_placeholder)
        val manager = LinearLayoutManager(this)
        list = findViewById(R.id.favorite_list)
        list.layoutManager = manager
        list.adapter = adapter
        // The presenter asks for a page only while none is loading and more remain.
        list.addOnScrollListener(object : PaginationListener(manager) {
            override fun getTotalPageCount() = 0
            override fun loadMoreItems() = presenter.onShowLoadMore()
            override fun isLoading() = false
            override fun isLastPage() = false
        })
        // Registered before the first load and paired with unregister in onDestroy, so a destroyed
        // activity gets no further events.
        EventBus.getDefault().register(this)
        presenter.updateProductList()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivers on the UI thread, so the presenter may touch the adapter from this call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FavoriteManager.FavoriteEvent) = presenter.onMessageEvent(event)

    /** From the first page again, with a new presenter's paging. */
    override fun forceUpdate() {
        presenter = FavoritePresenter(this, this)
        presenter.updateProductList()
    }

    /**
     * Returns false when no row has that id; a missing favourite gives a null id, which matches
     * only a product whose realId is also null.
     */
    override fun removeIfExistsAdapter(event: FavoriteManager.FavoriteEvent) = adapter.remove(event.favorite?.realProductId)

    override fun countItemAdapter() = adapter.itemCount

    override fun showEmpty() = showPlaceholder(R.string.favorite_empty, R.string.favorite_empty_description, null)

    /**
     * Delegates to the base activity's showError(MibevelError) overload, which differs in
     * parameter type, so this is not a recursive call.
     */
    override fun showError(message: String?) {
        dismissLoadingDialog()
        showError(MibevelError(message))
    }

    /**
     * The error itself is not shown; the placeholder's retry button runs forceUpdate.
     */
    override fun showNoConnection(error: MibevelError) =
        showPlaceholder(R.string.placeholder_connection_error_title, R.string.error_message_no_connection, R.string.placeholder_connection_error_button)

    /**
     * Replaces rather than appends, so a reload leaves no stale rows; a null products list gives
     * an empty adapter while the list stays visible.
     */
    override fun fillAdapter(result: SearchResult) {
        list.visible = true
        placeholder.visible = false
        adapter.products.clear()
        adapter.products.addAll(result.products.orEmpty())
        adapter.notifyDataSetChanged()
    }

    /**
     * The range is computed after addAll: with 10 rows and 10 new ones itemCount is 20, so
     * positions 10 to 19 are announced.
     */
    override fun addMore(products: MutableList<Product>) {
        adapter.products.addAll(products)
        adapter.notifyItemRangeInserted(adapter.itemCount - products.size, products.size)
    }

    /**
     * Every placeholder here uses the generic image; a null button id passes null text to the
     * widget.
     */
    private fun showPlaceholder(title: Int, subtitle: Int, button: Int?) {
        list.visible = false
        placeholder.visible = true
        placeholder.setImageResource(R.drawable.base_placeholder_generic)
        placeholder.setTitle(title)
        placeholder.setSubtitle(subtitle)
        placeholder.setButtonText(button?.let { getString(it) })
        // Whatever the placeholder, its button starts over from the first page.
        placeholder.setButtonOnClickListener { forceUpdate() }
    }

    /** The backend is asked first, while the row still counts; a failure loads the list again. */
    private fun remove(product: Product) {
        // The product goes to the presenter before its row is dropped; a row already removed by an
        // event makes the adapter call a no-op.
        presenter.removeProduct(product)
        adapter.remove(product.realId)
        // The empty placeholder appears as soon as the last row goes, without another request.
        if (adapter.itemCount == 0) showEmpty()
    }

    /**
     * Inner so its bindings can reach the activity's remove and the redirect with this activity as
     * context.
     */
    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val products = mutableListOf<Product>()

        override fun getItemCount() = products.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_favorite_product, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = products[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.favorite_product_name).text = product.name
            // A product without skus shows a blank price, since getSellerAvailable is only called
            // when skus is non-empty.
            view.findViewById<TextView>(R.id.favorite_product_price).text =
                if (product.skus.isEmpty()) "" else PriceFormatter.format(ProductHelper.getSellerAvailable(product).Price)
            val image = view.findViewById<ImageView>(R.id.favorite_product_image)
            // The first image of the first sku at 120 by 120; any missing link gives Glide a null
            // model.
            Glide.with(image).load(product.skus.firstOrNull()?.images?.firstOrNull()?.getUrl(120, 120)).into(image)
            // Listeners are set again on each bind so a recycled view acts on the product it now
            // shows.
            view.findViewById<View>(R.id.favorite_product_remove).setOnClickListener { remove(product) }
            view.setOnClickListener { RedirectController.redirect(this@FavoriteActivity, ModuleName.PRODUCT, product) }
        }

        /**
         * Removes only the first row whose realId matches and reports whether one was found; later
         * duplicates stay.
         */
        fun remove(realId: String?): Boolean {
            val position = products.indexOfFirst { it.realId == realId }
            if (position < 0) return false
            products.removeAt(position)
            notifyItemRemoved(position)
            return true
        }
    }
}
