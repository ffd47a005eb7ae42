/*
 * Shows the shopping lists fetched by ShoppingListService in a RecyclerView, with a placeholder in
 * place of the list when there are none or the fetch fails. The fetched lists are held in lists,
 * which the inner Adapter reads on every bind, so load replaces it before notifying the adapter.
 * onCreate only wires the views and the placeholder's button; the first fetch comes from onResume.
 */
package br.com.mibevel.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.shoppinglistpresenter.ShoppingListService
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

/**
 * The logged client's shopping lists, each with its products' names; loaded again on return.
 */
class ShoppingListsActivity : MibevelBaseActivity() {

    /**
     * Replaced whole on each successful load; it starts empty, so the adapter reports zero rows
     * until the first answer arrives.
     */
    private var lists = listOf<ShoppingList>()
    private lateinit var list: RecyclerView
    private lateinit var placeholder: MibevelPlaceHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_lists)
        setTitle(R.string.shopping_lists_title)
        setDisplayHomeAsUpEnabled(true)
        placeholder = findViewById(R.id.shopping_lists_placeholder)
        placeholder.setImageResource(R.drawable.base_placeholder_generic)
        // The placeholder's button fetches again; it is the retry of the error state.
        placeholder.setButtonOnClickListener { load() }
        list = findViewById(R.id.shopping_lists)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = Adapter()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        showLoadingDialog()
        ShoppingListService.getShoppingLists(ServiceObserver.create({
            dismissLoadingDialog()
            lists = it
            list.adapter?.notifyDataSetChanged()
            // An empty answer hides the list and shows the placeholder with the empty title.
            // Subtitle and button text are cleared so nothing from an earlier error state stays on
            // it.
            list.visible = it.isNotEmpty()
            placeholder.visible = it.isEmpty()
            placeholder.setTitle(R.string.shopping_lists_empty)
            placeholder.setSubtitle(null)
            placeholder.setButtonText(null)
        }, { showPlaceholderError(it) }))
    }

    /**
     * Error state: the list is hidden and the placeholder shows the connection-error title, the
     * message MibevelDialog builds for the error, and the retry text. The loading dialog started
     * by load is dismissed here as well, since the success branch does its own dismissal.
     */
    private fun showPlaceholderError(error: MibevelError) {
        dismissLoadingDialog()
        list.visible = false
        placeholder.visible = true
        placeholder.setTitle(R.string.placeholder_connection_error_title)
        placeholder.setSubtitle(MibevelDialog.getErrorMessage(this, error))
        placeholder.setButtonText(R.string.placeholder_connection_error_button)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = lists.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val shoppingList = lists[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = shoppingList.name
            // Names are joined with commas, a null name counting as empty, e.g. Rice and Beans
            // give "Rice, Beans". A list with no products, or whose only product has a null name,
            // joins to "" and gets the no-products text.
            holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                shoppingList.products.joinToString(", ") { it.name.orEmpty() }.ifEmpty { getString(R.string.shopping_list_no_products) }
        }
    }
}
