/*
 * Builds the subscriptions row of the profile menu: it inflates the shared menu-row layout into
 * this FrameLayout, sets the label text and icon, and opens the subscription module when tapped.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.subscription.R

class SubscriptionProfileMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0 ) :
        FrameLayout(context, attrs, def) {

    init {
        View.inflate(context, R.layout.adapter_profile_account_menu, this)

        // The ?. lookups mean that a layout lacking either id skips that step instead of throwing.
        findViewById<TextView>(R.id.profile_menu_item_label)?.text = context.getString(R.string.label_my_subscriptions)
        findViewById<ImageView>(R.id.profile_menu_item_icon)?.setImageResource(R.drawable.ic_menu_subscription)

        // The listener sits on the root, so a tap anywhere on the row redirects.
        setOnClickListener {
            RedirectController.redirect(context, ModuleName.SUBSCRIPTION)
        }
    }
}
