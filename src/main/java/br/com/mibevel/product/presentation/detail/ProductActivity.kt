/*
 * Loads one product by id and builds its screen once the search answers, then handles buying,
 * subscribing and kit navigation. The first product of the answer becomes the product that later
 * actions read. The widgets that follow sku selection are collected in widgets and told each sku
 * the dialog picks. openDialog sets buyOnSelect and subscribeOnSelect together, and they decide
 * what onSelected does with the choice; successful results from the sku list and subscription
 * screens become RESULT_OK for the caller.
 */
package br.com.mibevel.product.presentation.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.product.MibevelProductKit
import br.com.mibevel.base.product.ProductKitListener
import br.com.mibevel.base.product.kitLook.KitLookActivity
import br.com.mibevel.base.product.slider.ProductViewPagerAdapter
import br.com.mibevel.base.widget.AvailableProductWidget
import br.com.mibevel.base.widget.ConditionProductWidget
import br.com.mibevel.base.widget.MibevelProductFreight
import br.com.mibevel.base.widget.TakeMoreForLessWidget
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.gift.presentation.widget.SelectableGiftView
import br.com.mibevel.product.R
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.search.manager.SearchRepository
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.subscription.presentation.create.SubscriptionCreateActivity
import br.com.mibevel.subscription.widget.SubscriptionProductActivityDetailView
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.Gson

/**
 * A product (EXTRA_PRODUCT_ID): its images and videos, price, the widgets for its sku (freight,
 * stock in the stores, price tiers, condition, kit, gifts, related skus) and buying: the variation
 * and quantity dialog, the sku list (config enableSkusVariation) or the kit look; a product offering
 * subscriptions is subscribed to through the dialog too. Answers RESULT_OK once something was added
 * to the cart.
 */
class ProductActivity : MibevelBaseActivity(), ProductScreenScroll, ProductKitListener, ChooseQuantitySkuDialog.Listener {

    /**
     * Set in createScreen from the search answer; buy, openDialog and onSelected read it.
     */
    private lateinit var product: Product
    /**
     * Kept so onSelected can close the dialog once it has acted.
     */
    private var dialog: ChooseQuantitySkuDialog? = null
    /**
     * Set by openDialog; with both flags false the dialog only picks a sku for the widgets.
     */
    private var buyOnSelect = false
    private var subscribeOnSelect = false
    /**
     * Only the freight widget is added to this list.
     */
    private val widgets = mutableListOf<BaseProductScreenWidget>()
    private val container by lazy { findViewById<LinearLayout>(R.id.product_widgets) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setDisplayHomeAsUpEnabled(true)
        showLoadingDialog()
        // The product id comes from the intent and may be null if the extra is missing.
        SearchService.getInstance().search(SearchCriteria().apply { productId = intent.getStringExtra(EXTRA_PRODUCT_ID) },
            object : ServiceObserver<SearchResult>(SearchResult::class.java) {
                override fun onSuccess(result: SearchResult) {
                    dismissLoadingDialog()
                    // An answer with no product closes the screen; with several products only the
                    // first is used.
                    result.products?.firstOrNull()?.let { createScreen(it) } ?: finish()
                }

                override fun onError(error: MibevelError) {
                    dismissLoadingDialog()
                    // On error the screen stays open, showing the error.
                    showError(error)
                }
            })
    }

    private fun createScreen(product: Product) {
        this.product = product
        title = product.name
        val sku = ProductHelper.getSkuAvailable(product)
        val seller = ProductHelper.getSellerAvailable(sku)

        // Images are deduplicated by their 950 by 950 URL across skus and come before all videos,
        // and images without a URL are dropped; three images with one repeated give two image
        // pages.
        val pages = product.skus.flatMap { it.images }.mapNotNull { it.getUrl(950, 950) }.distinct().map { ProductViewPagerAdapter.MediaType.Image(it) } +
            product.skus.flatMap { it.videos.orEmpty() }.distinct().map { ProductViewPagerAdapter.MediaType.Video(it) }
        findViewById<ViewPager2>(R.id.product_pager).adapter = ProductViewPagerAdapter(this, pages, true, this)
        // ProductName is preferred over name when present.
        findViewById<TextView>(R.id.product_name).text = product.ProductName ?: product.name
        // An unavailable product shows a message instead of a price.
        findViewById<TextView>(R.id.product_price).text = if (product.Availability) PriceFormatter.format(seller.Price) else getString(R.string.error_product_out_of_stock)
        findViewById<TextView>(R.id.product_list_price).apply {
            // Shown struck through only when available and above the price, for example 120.00
            // over 99.90.
            visibility = if (product.Availability && seller.ListPrice > seller.Price) View.VISIBLE else View.GONE
            text = PriceFormatter.format(seller.ListPrice)
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        findViewById<TextView>(R.id.product_buy).apply {
            // The label follows the available sku; buy itself checks the first sku.
            setText(if (sku.isKitLook) R.string.product_buy_look else R.string.product_buy)
            isEnabled = product.Availability
            setOnClickListener { buy() }
        }

        // Only products with subscriptions get the subscription widget and button; the button
        // opens the dialog in subscribe mode.
        if (SubscriptionProductActivityDetailView.hasSubscription(product)) {
            container.addView(SubscriptionProductActivityDetailView(this).apply { setProduct(product, false) })
            findViewById<View>(R.id.product_subscribe).apply {
                visibility = View.VISIBLE
                setOnClickListener { openDialog(false, true) }
            }
        }
        // As the only entry in widgets, the freight widget alone hears later sku choices.
        container.addView(MibevelProductFreight(this, product, false).also { widgets += it })
        container.addView(AvailableProductWidget(this, sku.id!!))
        container.addView(TakeMoreForLessWidget(this, sku.id!!, true))
        if (product.ConditionScale != null) container.addView(ConditionProductWidget(this, product))
        // With a single sku there is nothing to choose, so the widgets learn it now; otherwise
        // they wait for onSelected.
        if (product.skus.size == 1) widgets.forEach { it.onSelectSku(product, sku) }

        // Only kits with items look up their component skus; a failed lookup adds nothing.
        sku.kitItems?.takeIf { sku.isKit }?.let { items ->
            SearchService.getInstance().searchSkuIds(items.map { it.id }, object : SearchCallback.SearchReturn {
                override fun returnSuccess(result: SearchResult) {
                    container.addView(header(R.string.product_kit_title))
                    container.addView(MibevelProductKit(this@ProductActivity, result.products, this@ProductActivity))
                }

                override fun returnError(error: MibevelError) {}
            })
        }

        // Uses an empty seller id when the seller has none; the header appears only with at least
        // one gift, and every gift is shown selected.
        SearchService.getInstance().getGifts(DTOGetGifts(sku.id!!, 1, seller.Id ?: ""), ServiceObserver.create<List<ProductGift>>({ gifts ->
            if (gifts.isNotEmpty()) container.addView(header(R.string.product_gifts_title))
            gifts.forEach { gift ->
                container.addView(SelectableGiftView(this).apply {
                    setGiftItem(CartItem().apply {
                        name = gift.description
                        image.ImageUrl = gift.image
                        isSelected = true
                    })
                })
            }
        }))

        // Related skus come from the value of the sku's RelationCode reference, leaving out the
        // product's own skus; each becomes a name and price row.
        sku.referenceId?.firstOrNull { it.Key == RELATION_CODE }?.Value?.let { code ->
            SearchRepository.instance.getRelatedSku(code, ServiceObserver.create<List<Sku>>({ skus ->
                val related = skus.filter { other -> product.skus.none { it.id == other.id } }
                if (related.isNotEmpty()) container.addView(header(R.string.product_related_title))
                related.forEach { container.addView(TextView(this).apply { text = getString(R.string.product_related_row, it.name, PriceFormatter.format(ProductHelper.getSellerAvailable(it).Price)) }) }
            }))
        }
    }

    /**
     * A bold section title.
     */
    private fun header(text: Int) = TextView(this).apply { setText(text); setTypeface(typeface, android.graphics.Typeface.BOLD) }

    /**
     * A kit look opens its items; a product whose variations the store lists in
     * enableSkusVariation (or "*") opens the sku list; else the dialog asks variation and quantity.
     */
    private fun buy() {
        // An absent setting or one that is not a list gives null, which rules out the sku list
        // route.
        val variations = StoreConfig.getObjectAny(ConfigurationEnum.enableSkusVariation) as? List<*>
        when {
            // A kit look wins first, judged on the first sku; the product goes as JSON.
            product.skus[0].isKitLook -> startActivity(Intent(this, KitLookActivity::class.java).putExtra("Product", Gson().toJson(product)))
            // Needs more than one sku and a listed variation: a setting of ["Cor"] matches
            // variations ["Cor", "Tamanho"], and "*" matches any product.
            product.skus.size > 1 && variations != null && (variations.contains("*") || product.variations.orEmpty().any { it in variations }) ->
                startActivityForResult(Intent(this, ProductSkuListActivity::class.java).putExtra(ProductSkuListActivity.EXTRA_PRODUCT, Gson().toJson(product)), REQUEST_SKU_LIST)
            else -> openDialog(true)
        }
    }

    /**
     * Both flags are overwritten each time, so a later plain dialog leaves subscribe mode.
     */
    private fun openDialog(buy: Boolean, subscribe: Boolean = false) {
        buyOnSelect = buy
        subscribeOnSelect = subscribe
        dialog = ChooseQuantitySkuDialog.create(this, this, product).also { it.show() }
    }

    /**
     * Opens the dialog only to choose a sku, without buying.
     */
    override fun scrollToVariationsWithDialog() = openDialog(false)

    /**
     * Every branch updates the widgets first, so they show the chosen sku even when nothing is
     * bought.
     */
    override fun onSelected(product: Product, sku: Sku, quantity: Int) {
        widgets.forEach { it.onSelectSku(product, sku) }
        // Subscribing hands product, sku and quantity to the subscription screen; its result is
        // handled in onActivityResult.
        if (subscribeOnSelect) {
            dialog?.dismiss()
            startActivityForResult(Intent(this, SubscriptionCreateActivity::class.java).putJsonExtra(SubscriptionCreateActivity.PRODUCT_EXTRA, product)
                .putJsonExtra(SubscriptionCreateActivity.SKU_EXTRA, sku).putExtra(SubscriptionCreateActivity.QUANTITY_EXTRA, quantity), REQUEST_SUBSCRIBE)
            return
        }
        if (!buyOnSelect) {
            dialog?.dismiss()
            return
        }
        // The dialog stays open until the cart answers, and on an error it stays open with the
        // error shown.
        CartProductActivityHelper(this).addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dialog?.dismiss()
                setResult(Activity.RESULT_OK)
            }

            override fun onError(error: MibevelError) = showError(error)
        })
    }

    override fun onProductClick(product: Product) {
        RedirectController.redirect(this, ModuleName.PRODUCT, product)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A sku list success shows a toast and sets the result; a subscription success only sets
        // it.
        if (requestCode == REQUEST_SKU_LIST && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, R.string.product_sku_list_added, Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK)
        }
        if (requestCode == REQUEST_SUBSCRIBE && resultCode == Activity.RESULT_OK) setResult(Activity.RESULT_OK)
    }

    companion object {
        const val EXTRA_PRODUCT_ID = "ProductId"
        private const val REQUEST_SKU_LIST = 0x5C
        private const val REQUEST_SUBSCRIBE = 0x5D
        /**
         * Key of the referenceId entry whose value is used to look up related skus.
         */
        private const val RELATION_CODE = "RelationCode"
    }
}
