/*
 * Keeps a cart menu item's badge in step with the cart. The icon's badge layer gets a
 * BadgeDrawable, and a consumer sets its count from RedirectController's cart badge count. The
 * consumer runs once at once if the repository already holds a cart. After that it runs on each
 * quantity emission until dispose is called.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.MenuItem

import br.com.mibevel.cart.R
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.drawable.BadgeDrawable

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * the observer to update the cart badge
 *
 */
class CartBadgeHelper (
	context: Context,
	val item: MenuItem,
	manager: CartRepository = CartRepository.getInstance(),
	productManager: CartProductManager = CartProductManager.getInstance()) {

	/**
	 * Adds a new cart item that is always shown as an action, and tints it through the activity
	 * before the main constructor runs.
	 */
	constructor(activity: MibevelBaseActivity, menu: Menu): this(activity, menu.add(R.string.label_cart).apply{
		setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
		setIcon(R.drawable.ic_cart_notification)
		activity.tintNavigationIcon(this)
	})

	private val subscription: Disposable

	init {
		var icon: LayerDrawable? = item.icon as? LayerDrawable
		icon?.setDrawableByLayerId(R.id.ic_badge, BadgeDrawable(context))

		val consumer = Consumer<Cart> {
			icon = item.icon as? LayerDrawable
			// The icon is read again on each call, so a replaced icon is still updated; an icon
			// that is not layered is skipped.
			icon ?: return@Consumer
			var badge = icon?.findDrawableByLayerId(R.id.ic_badge) as? BadgeDrawable
			if (badge == null) badge = BadgeDrawable(context)
			// The emitted cart is not read; the count comes only from RedirectController.
			var count = RedirectController.getBadgeCount(ModuleName.CART)
			badge.setCount(count)
			icon?.setDrawableByLayerId(R.id.ic_badge, badge)
		}

		manager.cart?.also { consumer.accept(it) }
		subscription = productManager.cartProductQuantityObservable.subscribe(consumer)
	}

	/**
	 * Stops the updates, so the item and its screen are let go when the screen ends.
	 */
	fun dispose() = subscription.dispose()
}
