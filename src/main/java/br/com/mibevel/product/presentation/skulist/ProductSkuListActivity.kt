/*
 * Shows a product's SKUs so the user can choose quantities and add them to the cart. The product
 * arrives as JSON in the intent, and the screen closes if that JSON can't be parsed. Quantity
 * changes go from the adapter to the presenter. The presenter answers through the View methods,
 * which set the total, the list, the add-to-cart state and the error or empty placeholders. Search
 * text is passed to the presenter as a filter, and the search item is hidden until a list has been
 * shown.
 */
package br.com.mibevel.product.presentation.skulist

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.Gson

class ProductSkuListActivity : MibevelBaseActivity(), ProductSkuListContract.View, ProductSkuListAdapter.Listener {

    companion object {
        const val EXTRA_PRODUCT = "ExtraProduct"
    }

    /**
     * Built during construction, before onCreate, but only asked to start work at the end of
     * onCreate.
     */
    private val presenter: ProductSkuListContract.Presenter = ProductSkuListPresenter(this)
    /**
     * Each lazy view is looked up on first use, so none may be touched before setContentView.
     */
    private val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.sku_list) }
    private val total: TextView by lazy { findViewById<TextView>(R.id.sku_list_total) }
    private val addToCart: MibevelButton by lazy { findViewById<MibevelButton>(R.id.sku_list_add_to_cart) }
    private val placeHolder: MibevelPlaceHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.sku_list_placeholder) }
    private val content: View by lazy { findViewById<View>(R.id.sku_list_content) }
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the View methods use ?. on it.
     */
    private var search: SearchViewToolbarTint? = null
    /**
     * Remembers whether search should show, since setSkuList can run before the menu exists.
     */
    private var searchEnabled: Boolean = false
    /**
     * Only set once a product is parsed; after finish() it stays uninitialized.
     */
    private lateinit var adapter: ProductSkuListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_sku_list)
        setTitle(R.string.product_sku_list_title)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, which Gson turns into null; malformed JSON
        // throws and is caught as null.
        val product = try {
            val gson = Gson()
            val model = intent.getStringExtra(EXTRA_PRODUCT)
            gson.fromJson(model ?: "", Product::class.java)
        } catch (e: Exception) {
            null
        }

        // Without a product there is nothing to list, so the screen closes before any views or the
        // presenter are set up.
        if (product == null) {
            finish()
            return
        }

        adapter = ProductSkuListAdapter(product, this)

        total.text = PriceFormatter.format(0.0F)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(this)

        // Disabled until the presenter reports something to add.
        setAddToCartEnable(false)
        addToCart.setOnClickListener { presenter.addToCart() }

        // Comes last because setSkuList uses the adapter assigned above.
        presenter.init(product)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_only, menu)
        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search))

        // The menu can be built before any list arrives, so the item starts hidden unless
        // setSkuList already enabled search.
        if (!searchEnabled) {
            search?.item?.isVisible = false
        }

        search?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Filters on every keystroke; returning false keeps the default SearchView handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                presenter.filter(newText ?: "")
                return false
            }
        })

        search?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Closing search clears the filter so the full list comes back; returning true lets
            // the collapse happen.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                presenter.filter("")
                return true
            }
        })

        return true
    }

    override fun setAddToCartEnable(enable: Boolean) {
        addToCart.isEnabled = enable
        if (enable) {
            addToCart.setColor(UIColor.BUY)
        } else {
            // The disabled look uses a custom colour taken from resources.
            addToCart.setColor(UIColor.CUSTOM, ContextCompat.getColor(this, R.color.disabled_item))
        }
    }

    override fun setTotalPrice(price: Float) {
        total.text = PriceFormatter.format(price)
    }

    /**
     * A shown list makes search usable, so the flag and the item are both turned on.
     */
    override fun setSkuList(items: List<Pair<Int, Sku>>) {
        searchEnabled = true
        search?.item?.isVisible = true
        content.visible()
        placeHolder.gone()
        adapter.setItems(items)
    }

    /**
     * Search is hidden because there is nothing to filter; the placeholder button asks the
     * presenter to load again.
     */
    override fun showInitConnectionError() {
        searchEnabled = false
        search?.item?.isVisible = false
        content.gone()
        placeHolder.visible()

        placeHolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_generic))
        placeHolder.setTitle(R.string.placeholder_sku_list_connection_error_title)
        placeHolder.setSubtitle(R.string.placeholder_sku_list_connection_error_subtitle)
        placeHolder.setButtonText(R.string.placeholder_connection_error_button)
        placeHolder.setButtonOnClickListener { presenter.reinitialize() }
    }

    /**
     * Search visibility is left as it is, so the user can change the query.
     */
    override fun showEmptySearchResult() {
        content.gone()
        placeHolder.visible()

        placeHolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.base_placeholder_search))
        placeHolder.setTitle(R.string.placeholder_sku_list_empty_search_title)
        placeHolder.setSubtitle(R.string.placeholder_sku_list_empty_search_subtitle)
        placeHolder.setButtonText(null)
    }

    /**
     * RESULT_OK tells the caller the cart changed.
     */
    override fun onAddProductSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onChangeQuantity(position: Int, quantity: Int) {
        presenter.changeSkuQuantity(position, quantity)
    }
}
