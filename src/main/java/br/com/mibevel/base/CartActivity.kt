/*
 * Every cart request, whether the refresh on resume, a cart switch, or a coupon, gift, quantity or
 * subscription change, gets an observer that dismisses the loading dialog and then passes the
 * returned cart to show or reports the error. show is the one place that redraws: it stores the
 * cart in shown, rebinds the list, gifts, coupon and footer, and rebuilds the menu. The cart is
 * fetched again on every resume, so changes made on other screens appear on return.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.cart.interfaces.CartItemInteraction
import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.manager.CartsManager
import br.com.mibevel.cart.utils.CartAutoClientHelper
import br.com.mibevel.cart.utils.CartChangerHelper
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.cart.utils.CartGiftChangeHelper
import br.com.mibevel.cart.widget.CartGiftsWidget
import br.com.mibevel.cart.widget.MibevelCoupon
import br.com.mibevel.gift.presentation.widget.SelectableGiftView
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.SubscriptionAction
import br.com.mibevel.subscription.presentation.create.SubscriptionCreateActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.load
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * The session's cart: its items with their quantities, gifts, coupon and totals, and the checkout.
 * The menu switches between the device's carts. RELOAD_CART (1) drops the kept cart first. An item
 * offering subscriptions opens its choice or lets the chosen one go.
 */
class CartActivity : MibevelBaseActivity(), CartItemInteraction {

    private val adapter = ItemsAdapter()
    private val carts = CartsManager.instance
    private val changer = CartChangerHelper(carts, CartRepository.instance)
    /**
     * The cart last passed to show; openGifts reads it, and show compares it with the next cart to
     * spot gift changes. Null until the first load.
     */
    private var shown: Cart? = null

    private lateinit var content: View
    private lateinit var empty: View
    private lateinit var gifts: CartGiftsWidget
    private lateinit var coupon: MibevelCoupon
    private lateinit var footer: MibevelCartPricesFooter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        setTitle(R.string.label_cart)
        setDisplayHomeAsUpEnabled(true)
        content = findViewById(R.id.cart_content)
        empty = findViewById(R.id.cart_empty)
        gifts = findViewById(R.id.cart_gifts)
        coupon = findViewById(R.id.cart_coupon)
        footer = findViewById(R.id.cart_footer)
        findViewById<RecyclerView>(R.id.cart_items).apply {
            layoutManager = LinearLayoutManager(this@CartActivity)
            adapter = this@CartActivity.adapter
        }
        gifts.setOnClickListener { openGifts() }
        findViewById<View>(R.id.cart_checkout).setOnClickListener { startActivity(Intent(this, CheckoutActivity::class.java)) }
        // This runs before the first onResume, so the fetch there already follows the cleared
        // cart.
        if (intent.getIntExtra(RELOAD_CART, 0) == 1) CartRepository.instance.clearCart()
    }

    override fun onResume() {
        super.onResume()
        showLoadingDialog()
        // Forced fetch on every resume; the observer's answer dismisses the dialog shown just
        // above.
        CartRepository.instance.forceGetCart(CartAutoClientHelper(callback = observer()))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A cart's item id and order are its position in cartKeys, shown counting from one: the
        // key at position 0 is titled as cart 1. Only the selected key is checked.
        carts.cartKeys.forEachIndexed { position, key ->
            menu.add(MENU_CARTS, position, position, getString(R.string.label_cart_number, position + 1)).isChecked = key == carts.selectedCartKey
        }
        // Exclusive checking, so only one cart at a time shows as selected.
        menu.setGroupCheckable(MENU_CARTS, true, true)
        menu.add(Menu.NONE, MENU_NEW_CART, Menu.NONE, R.string.label_cart_new)
        menu.add(Menu.NONE, MENU_REMOVE_CART, Menu.NONE, R.string.label_cart_remove)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val key = when {
            // The group is tested first: cart ids start at 0 and sit in MENU_CARTS, while the new
            // and remove items are in Menu.NONE. A position no longer in cartKeys gives null,
            // which returns below without a request.
            item.groupId == MENU_CARTS -> carts.cartKeys.getOrNull(item.itemId)
            item.itemId == MENU_NEW_CART -> carts.newCartKey()
            item.itemId == MENU_REMOVE_CART -> {
                showLoadingDialog()
                // The selected cart is removed, and the cart that comes back reaches show through
                // the observer.
                carts.selectedCartKey?.let { changer.removeCartKey(it, CartAutoClientHelper(callback = observer())) }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        } ?: return true
        showLoadingDialog()
        changer.changeCartKey(key, CartAutoClientHelper(callback = observer()))
        return true
    }

    private fun show(cart: Cart) {
        // Taken before shown is replaced, so the gift-change check compares the old cart with the
        // new one.
        val previous = shown
        shown = cart
        content.visible = cart.items.isNotEmpty()
        empty.visible = cart.items.isEmpty()
        adapter.items = cart.items
        gifts.visible = !cart.gifts.isNullOrEmpty()
        gifts.setCart(cart)
        // Applying or removing a coupon goes through change, so the answer redraws the whole
        // screen.
        coupon.config(cart, { code -> change { CartManager.setCoupon(code, it) } }, { change { CartManager.removeCoupon(it) } })
        footer.setCart(cart)
        CartConsumeMessages(this, cart)
        // Rebuilds the menu so its cart entries and the checked one match the current carts.
        invalidateOptionsMenu()
        // On the first show, previous is null. The gift dialog opens by itself only while the
        // helper is enabled and the check reports at least one change.
        if (CartGiftChangeHelper.isEnabled && CartGiftChangeHelper.checkCartForGiftChange(previous, cart).isNotEmpty()) openGifts()
    }

    /**
     * Each gift's items, to pick or let go of one at a time.
     */
    private fun openGifts() {
        val cart = shown ?: return
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val dialog = AlertDialog.Builder(this).setTitle(R.string.label_cart_gifts).setView(list)
            .setPositiveButton(R.string.label_ok, null).create()
        cart.gifts.orEmpty().forEach { gift ->
            gift.availableItems.forEach { item ->
                list.addView(SelectableGiftView(this).apply {
                    setGiftItem(item)
                    setChecked(item.isSelected)
                    // Any toggle closes the dialog at once and sends the change; the dialog is
                    // built from shown, so opening it again shows the updated cart.
                    setOnCheckedChangeListener { _, checked ->
                        dialog.dismiss()
                        change { CartManager.selectGift(gift, item, checked, it) }
                    }
                })
            }
        }
        dialog.show()
    }

    override fun onGenericInteraction(action: Any) {
        if (action !is SubscriptionAction) return
        when (action.type) {
            // CREATE hands the cart item as JSON to the subscription screen; REMOVE sets the
            // item's subscription to null through change.
            SubscriptionAction.Type.CREATE -> startActivity(Intent(this, SubscriptionCreateActivity::class.java)
                .putJsonExtra(SubscriptionCreateActivity.CART_ITEM_EXTRA, action.item))
            SubscriptionAction.Type.REMOVE -> change { SubscriptionManager.instance.setCartItemSubscription(action.item, null, it) }
        }
    }

    /**
     * Shows the loading dialog, then runs the request with a fresh observer, so every change ends
     * in show or showError.
     */
    private fun change(request: (ServiceObserver<Cart>) -> Unit) {
        showLoadingDialog()
        request(observer())
    }

    /**
     * A new object for each request; success and error both dismiss the loading dialog.
     */
    private fun observer() = object : ServiceObserver<Cart>(Cart::class.java) {
        override fun onSuccess(result: Cart) {
            dismissLoadingDialog()
            show(result)
        }

        override fun onError(error: MibevelError) {
            dismissLoadingDialog()
            showError(error)
        }
    }

    private inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var items: List<CartItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_cart_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            // The image is requested at 64 by 64 dp converted to pixels.
            view.findViewById<ImageView>(R.id.cart_item_image).load(item.image.getUrl(64.px, 64.px))
            view.findViewById<TextView>(R.id.cart_item_name).text = item.name
            view.findViewById<TextView>(R.id.cart_item_sku).text = item.skuName
            // Line total, price times quantity: a price of 12.5 with quantity 2 formats 25.
            view.findViewById<TextView>(R.id.cart_item_price).text = PriceFormatter.format(item.price * item.quantity)
            view.findViewById<TextView>(R.id.cart_item_quantity).text = item.quantity.toString()
            view.findViewById<View>(R.id.cart_item_minus).setOnClickListener {
                // Asks for one unit less than shown, e.g. 3 becomes 2; the cart that comes back
                // redraws the row.
                change { CartProductManager.instance.changeQuantity(item, item.quantity - 1, it) }
            }
            view.findViewById<View>(R.id.cart_item_plus).setOnClickListener {
                change { CartProductManager.instance.changeQuantity(item, item.quantity + 1, it) }
            }
            view.findViewById<View>(R.id.cart_item_remove).setOnClickListener {
                change { CartProductManager.instance.removeProductItems(listOf(item), it) }
            }
            (view.findViewById<View>(R.id.cart_item_subscription) as CartItemView).setCartItem(item, this@CartActivity)
        }
    }

    companion object {
        const val RELOAD_CART = "RELOAD_CART"
        /**
         * Group id of the cart entries; 1001 and 1002 are the item ids of the two fixed entries
         * outside the group.
         */
        private const val MENU_CARTS = 1
        private const val MENU_NEW_CART = 1001
        private const val MENU_REMOVE_CART = 1002
    }
}
