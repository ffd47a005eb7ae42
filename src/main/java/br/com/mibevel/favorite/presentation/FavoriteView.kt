/*
 * A card that inflates the favorites shortcut layout and is visible only when the store
 * configuration flag showFavoriteOnCartScreen is true. Tapping it reports the shortcut through
 * ExternalApis and then opens FavoriteActivity. It also sets its own layout: full width, wrapped
 * height, equal margins on top and sides, slight elevation and square corners.
 */
package br.com.mibevel.favorite.presentation

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.getPx

class FavoriteView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : CardView(context, attrs, defStyle) {


    init {
        inflate(context, R.layout.widget_favorite, this)

        // Read once at construction, so later changes to the configuration do not change an
        // existing card.
        visibility = if (StoreConfig.getBoolean(ConfigurationEnum.showFavoriteOnCartScreen)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setOnClickListener {
            ExternalApis.sendShortcuts("wishlist_shortcut","cart","FavoriteActivity")
            context.startActivity(Intent(context, FavoriteActivity::class.java))
        }
        // Giving it fresh FrameLayout params here lets the MarginLayoutParams cast below succeed.
        this.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Margins on top and sides only; the bottom margin is left untouched
        val params = this.layoutParams as ViewGroup.MarginLayoutParams
        // One converted value is shared by all three margins.
        val px = 8.getPx()
        params.topMargin = px
        params.leftMargin = px
        params.rightMargin = px
        cardElevation = 1.getPx().toFloat()
        radius = 0.0f

    }
}
