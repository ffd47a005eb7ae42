/*
 * Two row lists feed one adapter. menuRows is built at once from the cached store configuration,
 * homeRows arrives later from the home request, and the adapter shows the home rows first, then
 * the menu. Each rebuild of either list is followed by notifyDataSetChanged. A row carries a
 * title, an optional icon and an optional redirect, and rows without a redirect are not clickable.
 */
package br.com.mibevel.base

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.dialog.AppUpgradeDialog
import br.com.mibevel.base.dialog.SurveyDialog
import br.com.mibevel.cart.utils.CartBadgeHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.home.manager.HomeManager
import br.com.mibevel.provider.model.BannerList
import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.saleschannel.controller.SalesChannelController
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson

/**
 * The store's home: its elements (titles and banners), then the navigation menu's sections and
 * items. Tapping a banner or an item follows its redirect to the module registered for it.
 */
class HomeActivity : MibevelBaseActivity() {

    /**
     * header marks section titles, drawn bold on the header background.
     */
    private class Row(val title: String?, val icon: String? = null, val redirect: Redirect? = null, val header: Boolean = false)

    private var homeRows = listOf<Row>()
    private var menuRows = listOf<Row>()
    private val adapter = Adapter()
    private var cartBadge: CartBadgeHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setTitle(R.string.home_title)

        findViewById<RecyclerView>(R.id.home_list).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            adapter = this@HomeActivity.adapter
        }

        // One header row, then for each section a title row with its icon but no redirect,
        // followed by its items; when no menu comes back, only the header remains.
        menuRows = listOf(Row(getString(R.string.home_menu), header = true)) +
            StoreConfig.getNavigationMenu(Cache().storePreference?.configuration)?.sections.orEmpty().flatMap { section ->
                listOf(Row(section.title, section.icon)) + section.items.map { Row(it.title, it.icon, it.redirect) }
            }
        adapter.notifyDataSetChanged()

        // Each element is a JSON value parsed as a BannerList and becomes a header row, then one
        // row per banner titled by its redirect's title. Example: two elements of three banners
        // each give eight rows.
        HomeManager.getInstance().getHome(callback = ServiceObserver.create<Home>({ home ->
            homeRows = home.elements.orEmpty().map { Gson().fromJson(it, BannerList::class.java) }.flatMap { element ->
                listOf(Row(element.title, header = true)) + element.banners.map { Row(it.redirect?.title, it.imageUrl, it.redirect) }
            }
            adapter.notifyDataSetChanged()
        }, { showError(it) }))

        // What the store asks at start: its survey, the sales channel on a first open, a newer version.
        SurveyDialog.openStartDialog(this)
        SalesChannelController.openStartDialog(this)
        AppUpgradeDialog.openStartUpDialog(this)
    }

    /**
     * The toolbar's search opens the search module; its cart, with the cart's units on a badge, the cart.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.action_view_search)
            .setIcon(R.drawable.ic_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The menu can be created more than once; the old badge is disposed of before a new one is
        // tied to the new menu.
        cartBadge?.dispose()
        cartBadge = CartBadgeHelper(this, menu)
        return true
    }

    override fun onDestroy() {
        cartBadge?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The cart entry is recognised by comparing against the badge helper's own menu item.
        if (item == cartBadge?.item) {
            RedirectController.redirect(this, ModuleName.CART)
            return true
        }
        if (item.itemId != R.id.action_search) return super.onOptionsItemSelected(item)
        RedirectController.redirect(this, ModuleName.SEARCH)
        return true
    }

    /**
     * The profile (redirect 1004) needs a logged client: without one, a dialog asks the user to log in.
     */
    private fun open(redirect: Redirect) {
        if (redirect.type == 1004 && !ClientUtils.isLogged()) LoginDemandDialog.newInstance(this).show()
        else RedirectEvaluator.evaluate(this, redirect)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Concatenated on each access, so the count and binding always see the current two lists.
         */
        private val rows get() = homeRows + menuRows

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_home_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val title = holder.itemView.findViewById<TextView>(R.id.home_row_title)
            val icon = holder.itemView.findViewById<ImageView>(R.id.home_row_icon)
            title.text = row.title
            // Section title rows have no redirect, so they are bold like headers but without the
            // header background.
            title.setTypeface(null, if (row.header || row.redirect == null) Typeface.BOLD else Typeface.NORMAL)
            // 0 clears the color a recycled header row may have set.
            holder.itemView.setBackgroundColor(if (row.header) getColor(R.color.home_header_background) else 0)
            // Rows without an icon hide the view, and Glide loads only when there is a URL.
            icon.visibility = if (row.icon.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!row.icon.isNullOrEmpty()) Glide.with(icon).load(row.icon).into(icon)
            // A null listener clears one left by a recycled row, and isClickable keeps rows
            // without a redirect from reacting.
            holder.itemView.setOnClickListener(row.redirect?.let { redirect -> View.OnClickListener { open(redirect) } })
            holder.itemView.isClickable = row.redirect != null
        }
    }
}
