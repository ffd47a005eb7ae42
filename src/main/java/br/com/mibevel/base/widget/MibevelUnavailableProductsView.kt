/*
 * Shows the cart items that are no longer available, switching between two states from one list.
 * An empty list hides the product list, the count label and the remove button, and shows the
 * message for all products being unavailable. A non-empty list shows those views again, binds the
 * items to a new adapter and writes a plural-aware count. The init block inflates the layout into
 * this view, and the lazy view lookups only run afterwards, on first use. The remove button's
 * click handling is supplied separately by the caller.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.UnavailableProductsAdapter
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelInformationView

class MibevelUnavailableProductsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each lazy lookup runs findViewById once, on first access, and the result is then cached.
     * Inflation in init has finished before any public method can touch these views.
     */
    private val informationView: MibevelInformationView by lazy { findViewById<MibevelInformationView>(R.id.widget_products_unavailable_information_view) }
    private val productsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.widget_products_unavailable_list) }
    private val productsListSize: TextView by lazy { findViewById<TextView>(R.id.widget_products_unavailable_products_size) }
    private val removeProductButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.widget_products_unavailable_remove_product_button) }

    /**
     * Only the non-empty branch of setUnavailableProductsList assigns this, and each such call
     * replaces the previous adapter.
     */
    private lateinit var productsAdapter: UnavailableProductsAdapter

    init {
        View.inflate(context, R.layout.widget_products_unavailable, this)
    }

    fun setUnavailableProductsList(list: List<CartItem>) {
        // Visibility is reset in both branches, so a view reused for a non-empty list and then an
        // empty list still ends in the right state.
        if (list.isEmpty()) {
            productsList.gone()
            productsListSize.gone()
            removeProductButton.gone()

            informationView.setDescription(informationView.context.getString(R.string.unavailable_all_products_text))
            return;
        }

        productsList.visible()
        productsListSize.visible()
        removeProductButton.visible()
        informationView.setDescription(informationView.context.getString(R.string.unavailable_product_text))

        productsAdapter = UnavailableProductsAdapter(list)
        // A fresh vertical layout manager is attached on every non-empty call, together with the
        // new adapter.
        productsList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        productsList.adapter = productsAdapter

        // list.size is passed twice: once to pick the plural form and once as the format argument.
        // For 3 items, the locale's form for 3 is chosen and 3 is written into it.
        val quantityProduct = context.resources.getQuantityString(R.plurals.quantity_products_unavailable, list.size, list.size)
        productsListSize.text = quantityProduct
    }

    /**
     * Passing null removes any click listener already set on the remove button.
     */
    fun setRemoveProductsButtonClickListener(listener: View.OnClickListener?) {
        removeProductButton.setOnClickListener(listener)
    }
}
