/*
 * Tints a toolbar search item and its SearchView once, at construction, then forwards expansion
 * and listener calls. A null item makes every call a no-op. Without a SearchView, only the item
 * calls take effect.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor

/**
 * The toolbar's search item, its field and icons in the theme's navigation bar item colour.
 */
class SearchViewToolbarTint(activity: Activity, val item: MenuItem?) {

    /**
     * Null when the item has no action view, or its action view is not an appcompat SearchView.
     */
    val view: SearchView? = item?.actionView as? SearchView

    init {
        item?.icon = UIColor.tintNavigation(item?.icon)
        view?.let { search ->
            val color = StoreTheme.getInstance().mibevelTheme.navigationBarItensColor.formattedColor
            search.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)?.apply {
                setTextColor(color)
                // Keeps the colour's RGB and sets its alpha to 0x99, so the hint reads fainter
                // than the text; for example 0xFF336699 becomes 0x99336699.
                setHintTextColor(color and 0x00FFFFFF or 0x99000000.toInt())
            }
            // Icons are looked up by appcompat's own ids, and any one that is missing is skipped.
            listOf(androidx.appcompat.R.id.search_button, androidx.appcompat.R.id.search_close_btn, androidx.appcompat.R.id.search_mag_icon)
                .forEach { search.findViewById<ImageView>(it)?.setColorFilter(color) }
        }
    }

    fun expand() {
        item?.expandActionView()
    }

    fun setOnActionExpandListener(listener: MenuItem.OnActionExpandListener?) {
        item?.setOnActionExpandListener(listener)
    }

    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener?) {
        view?.setOnQueryTextListener(listener)
    }
}
