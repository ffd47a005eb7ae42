/*
 * Shows a dialog where the user picks a product SKU by stepping through its variation pages in a
 * ViewPager, then a quantity page, and hands the choice to a Listener. onCreate sets the layout
 * and calls init, which fills the labels and calls initProduct. initProduct builds one widget per
 * ordered variation plus a quantity widget, and createProductVariationTree turns every SKU's
 * values into a tree whose levels follow OrderedVarations. Each pick arrives through
 * updateSelection, which walks that tree with updateAllVariations to refresh later pages, price
 * and image, and sets selectedSku once every level is chosen. onAddClick either warns and jumps to
 * the first unpicked page or reports product, SKU and quantity.
 */
package br.com.mibevel.product.dialog

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.Stack

open class ChooseQuantitySkuDialog @JvmOverloads protected constructor(
    protected val mContext: Context,
    var listener: Listener?,
    protected var product: Product,
    protected val type: Type = Type.CART,
    protected val sku: Sku? = null,
) : AppCompatDialog(mContext), MibevelProductVariation.ListenerSimple {

    /**
     * Supplies installmentPriceColor for the best-installment line in init.
     */
    private val theme by WeakLazy { StoreTheme.getInstance().getMibevelTheme() }

    /**
     * Tree of variation values built from the SKUs. createProductVariationTree replaces it, and
     * updateAllVariations walks it from the top along the current selections.
     */
    protected var root = ProductVariationTree.create()
    /**
     * This resolves the same view id as dialog_choose_add_cart_button. Like the other lazy views,
     * it is looked up on first use, which here comes after onCreate has set the layout.
     */
    protected val addButton by lazy {
        findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button)
    }
    private val pager by lazy {
        findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations)
    }
    private val favorite_product_icon by lazy {
        findViewById<CheckBox>(R.id.favorite_product_icon)
    }
    private val dialog_choose_add_cart_button by lazy {
        findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button)
    }
    private val dialog_choose_quantity_product_title by lazy {
        findViewById<TextView>(R.id.dialog_choose_quantity_product_title)
    }
    private val dialog_choose_quantity_product_list_price by lazy {
        findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price)
    }
    private val dialog_choose_quantity_product_best_installment by lazy {
        findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_best_installment)
    }
    private val dialog_choose_quantity_product_price by lazy {
        findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price)
    }
    private val dialog_choose_quantity_product_slip_direct by lazy {
        findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_slip_direct)
    }
    private val dialog_choose_quantity_product_progressbar by lazy {
        findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar)
    }
    private val dialog_choose_quantity_product_image by lazy {
        findViewById<ImageView>(R.id.dialog_choose_quantity_product_image)
    }
    private val dialog_choose_quantity_product_warning_variations by lazy {
        findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations)
    }
    /**
     * Unlike the lazy views, this is assigned in onCreate before init, because init binds it to
     * the pager.
     */
    private var dialog_choose_quantity_product_dots_variations: MibevelPageIndicator? = null

    /**
     * initProduct compares views.size with this value before hidden pages are removed. A count of
     * 1 means only the quantity page exists, so the initial SKU is selected outright.
     */
    protected var minimumViews = 1
    /**
     * Stays null until every variation level has a value. onAddClick refuses to report while it is
     * null.
     */
    protected var selectedSku: Sku? = sku

    /**
     * Number of nodes created below root. It sizes the scratch array that updateAllVariations
     * fills for each level.
     */
    var productVariationTreeSize = 0
    private var totalVariations = 0

    /**
     * views holds the pager pages in display order. variations is indexed by OrderedVarations
     * position, with the quantity widget appended last. Its entries stay null for unknown
     * variation types, and they keep hidden widgets so that indexes stay aligned.
     */
    protected val views: MutableList<View> = ArrayList()
    protected var variations: MutableList<MibevelProductVariation?> = ArrayList()

    /**
     * Serves the views list directly. getItemPosition returns POSITION_NONE, so each
     * notifyDataSetChanged makes the pager drop and re-add every page, which picks up pages
     * removed from views.
     */
    protected val adapter: PagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Called by the widget at index after a pick. Only the levels after index are recomputed, with
     * single options never hidden. The pager then moves to the first page lacking a selection. If
     * all pages are set, it moves to variations.size, which ViewPager clamps to the last page.
     */
    override fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>?) {
        hideWarning()
        updateAllVariations(index + 1, false)

        adapter.notifyDataSetChanged()

        pager?.currentItem = getNextNonSelectedVariation() ?: variations.size
    }

    /**
     * setContentView must run before anything touches the lazy views, since they would cache the
     * result of an empty lookup. The favorite checkbox and dots are set up before init uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_quantity_product)

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        favorite_product_icon?.let { FavoriteCheckboxHelper.init(context, it, product) }

        dialog_choose_quantity_product_dots_variations =
            findViewById(R.id.dialog_choose_quantity_product_dots_variations)

        init()
    }

    /**
     * Sets up the labels, favorite visibility and close icon. It delegates the variation pages to
     * initProduct and only then attaches the adapter and dots, so the pager starts with the full
     * page list.
     */
    protected open fun init() {
        if (type == Type.CART)
            dialog_choose_add_cart_button?.text = StoreConfig.getString(ConfigurationEnum.buyButtonText) ?: context.getText(R.string.label_add)
        else dialog_choose_add_cart_button?.setText(R.string.label_advance)

        if (StoreConfig.getBoolean(ConfigurationEnum.hasFavorite)) favorite_product_icon?.visible()
        else favorite_product_icon?.gone()

        dialog_choose_quantity_product_title?.text = product.name
        if (product.skus == null || product.skus.isEmpty()) {
            // With no SKUs there is nothing to choose. Dismissal is posted so it runs after
            // onCreate returns, and the early return skips all pager setup.
            dialog_choose_quantity_product_title?.post { dismiss() }
            return
        }

        initProduct(product)
        pager?.adapter = adapter
        // The dots need the pager. The !! throws if the layout lacks it.
        dialog_choose_quantity_product_dots_variations?.setViewPager(pager!!)

        val sku = this.sku ?: ProductHelper.getSkuAvailable(product)
        val seller = ProductHelper.getSellerAvailable(sku)
        val bestInstallment = seller.BestInstallment
        val listPrice = seller.ListPrice
        val price = seller.Price

        // The strike-through is set once here. updatePrice only changes the list price's text and
        // visibility.
        dialog_choose_quantity_product_list_price?.apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The installment line shows only for a nonzero installment value. Its text is the
        // formatted label_installments_up_to with count and price, then a space and the modal
        // label. Otherwise the line is hidden.
        if (bestInstallment != null && bestInstallment.value != 0f) {
            val labelAddProductModal = bestInstallment.installmentLabelAddProductModal
            dialog_choose_quantity_product_best_installment?.text = context.getString(
                R.string.label_installments_up_to,
                bestInstallment.count,
                PriceFormatter.format(bestInstallment.value)) +
                ' ' + labelAddProductModal
            dialog_choose_quantity_product_best_installment?.setTextColor(theme.installmentPriceColor.getFormattedColor())
        } else dialog_choose_quantity_product_best_installment?.gone()

        findViewById<ImageView>(R.id.dialog_choose_quantity_close)?.setOnClickListener { dismiss() }
    }

    /**
     * Picks the initial SKU: the constructor one, else the first available, else the first. Index
     * 0 exists because init returned earlier for an empty list. This SKU drives price, image and
     * button before any selection exists.
     */
    protected open fun initProduct(product: Product) {
        var sku = sku
        if (sku == null) {
            sku = product.skus.firstOrNull { it.isAvailable() } ?: product.skus[0]
        }
        updatePrice(sku)
        updateImage(sku)
        updateButton(sku)

        variations = ArrayList()
        // Pre-filling with nulls lets widgets be stored by variation index, so unknown types leave
        // a null slot instead of shifting later entries.
        variations.addAll(arrayOfNulls<MibevelProductVariation>(product.OrderedVarations.size))
        // Sorts the product's own list in place before the tree is built. Tree levels, widget
        // indexes and updateAllVariations all depend on this one order.
        product.OrderedVarations.sort()
        createProductVariationTree()

        var orderOffset = 0
        @Suppress("ControlFlowWithEmptyBody")
        for (i in 0 until product.OrderedVarations.size) {
            when (product.OrderedVarations[i].type) {
                2 -> {
                    variations[i] = MibevelProductVariationColor(
                        context,
                        product.realId,
                        product.OrderedVarations[i],
                        this,
                        i,
                        true,
                        false,
                        orderOffset++ == 0
                    )
                    views.add(variations[i] as MibevelProductVariationColor)
                }
                1 -> {
                    variations[i] = MibevelProductVariationSize(
                        context,
                        product.OrderedVarations[i],
                        this,
                        i,
                        true,
                        false,
                        orderOffset++ == 0
                    )
                    views.add(variations[i] as MibevelProductVariationSize)
                }
                0 -> {
                    variations[i] = MibevelProductVariationDefault(
                        context,
                        product.OrderedVarations[i],
                        this,
                        i,
                        true,
                        false,
                        orderOffset++ == 0
                    )
                    views.add(variations[i] as MibevelProductVariationDefault)
                }
                else -> { }
            }
        }

        // The quantity widget goes last in both lists, and onAddClick reads the quantity from
        // variations.last().
        variations.add(MibevelProductVariationQuantity(context, null).also {
            views.add(it)
        })

        // Computes every level from the top. The hide flag is the negation of the
        // canShowSingleVariation setting. When a widget's updateList returns true, the walk goes
        // deeper and may already set selectedSku.
        updateAllVariations(0, !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation))

        // If the walk did not resolve a SKU, the constructor SKU is used. Failing that, when only
        // the quantity page was created, the initial SKU is used.
        if (selectedSku == null) {
            if (this.sku != null) selectedSku = this.sku
            else if (views.size == minimumViews) selectedSku = sku
        }

        // Only pages are removed. The same widgets stay in variations at their indexes.
        views.removeAll { it.visibility == View.GONE }//removing not used variation

        adapter.notifyDataSetChanged()

        // Marks each typed widget with the first value that selectedSku holds for that variation's
        // name, then opens the last page. The !! calls require the SKU to carry every variation
        // name.
        if (selectedSku != null) {
            for (variation in variations) {
                val variationOrder = variation?.type ?: continue

                val v = selectedSku!!.variations!![variationOrder.name]!![0]
                variation.selected = v
            }

            pager?.currentItem = adapter.count
        }

        dialog_choose_add_cart_button?.setOnClickListener { onAddClick() }
    }

    /**
     * Builds the tree with an explicit stack instead of recursion, one pass per SKU. A frame holds
     * a variation level, a position in that SKU's value list for it, and the tree node. Since a
     * SKU may list several values per variation, every combination gets a path. For example, with
     * order [Color, Size] and a SKU whose Color is [Red] and Size is [M, L], the pass creates Red
     * under root, then M and L under Red, adding 3 to productVariationTreeSize. Existing nodes are
     * reused, and a node keeps the SKU that first created it.
     */
    private fun createProductVariationTree() {
        class ForStack {
            var variation: OrderVariation? = null
            var position = 0
            var node: ProductVariationTree? = null
        }

        val variation = OrderVariation()
        root = ProductVariationTree("root", variation)
        productVariationTreeSize = 0
        for (j in 0 until product.skus.size) {
            val stack = Stack<ForStack>()
            val rootFrame = ForStack()
            rootFrame.variation = product.OrderedVarations[0]
            rootFrame.position = 0
            rootFrame.node = root
            var current = rootFrame
            // SKUs without variations add nothing. The loop also stops when a SKU has no values
            // for the current variation name.
            if (product.skus[j].variations == null) continue
            while (product.skus[j].variations!![current.variation!!.name] != null
                && current.position <= product.skus[j].variations!![current.variation!!.name]!!.size) {
                // This level's values are used up, so the parent frame resumes at its next value.
                // At the root frame the SKU is done.
                if (current.position == product.skus[j].variations!![current.variation!!.name]!!.size) {
                    if (stack.size != 0) {
                        current = stack.pop()
                        current!!.position = current.position + 1
                    } else {
                        break
                    }
                } else {
                    var child = current.node!!.getNode(product.skus[j].variations!![current.variation!!.name]!![current.position])
                    // Creating childs
                    if (child == null) {
                        child = ProductVariationTree(
                            product.skus[j].variations!![current.variation!!.name]!![current.position],
                            current.variation
                        )
                        child.parent = current.node
                        child.skuPosition = j
                        child.sku = product.skus[j]
                        // A node counts as enabled if any seller of its creating SKU has stock.
                        if (product.skus[j].sellers != null) {
                            for (s in 0 until product.skus[j].sellers.size) {
                                if (product.skus[j].sellers[s].Quantity > 0) {
                                    child.enabled = true
                                    break
                                }
                            }
                        }
                        current.node!!.addNode(child)
                        productVariationTreeSize++
                    }

                    // End if last arguments
                    if (stack.size + 1 >= product.OrderedVarations.size) {
                        current.position = current.position + 1
                        continue
                    }

                    // Add for father
                    stack.push(current)

                    // Preparing next value for the for loop
                    current = ForStack()
                    current.position = 0
                    current.node = child
                    current.variation = product.OrderedVarations[stack.size]
                    continue
                }
            }
        }
    }

    /**
     * Checks only the first seller, requiring both stock and a nonzero price.
     */
    private fun isAvailable(sku: Sku?) =
        sku != null && sku.sellers.isNotEmpty() && sku.sellers[0].Quantity > 0 && sku.sellers[0].Price > 0

    /**
     * Walks down from root along the selected values of variations[0 until orderOffset]. The walk
     * stops early if a selection has no node. Reaching the full depth means the node's SKU is the
     * choice. For example, with two levels and Red picked, orderOffset 1 ends at Red, selectedSku
     * becomes null, and the Size widget receives Red's children.
     */
    protected fun updateAllVariations(orderOffset: Int, canHideSingleVariation: Boolean) {
        var root = root

        for (i in 0 until orderOffset) {
            if (i >= product.OrderedVarations.size) break
            val variation = variations[i]

            val node = root.getNode(variation?.selected) ?: break
            root = node
        }

        selectedSku = if (orderOffset == (product.OrderedVarations?.size ?: 0)) {
            updateImage(root.sku!!)
            updatePrice(root.sku!!)
            root.sku
        } else null

        // Grows level by level. Earlier-level nodes stay in the list but are skipped, because
        // their children's type does not match the current variation.
        val variationNodes = ArrayList<ProductVariationTree>()
        variationNodes.add(root!!)

        val productVariationTerms = arrayOfNulls<ProductVariationTree>(productVariationTreeSize)

        for (i in orderOffset until product.OrderedVarations.size) {
            // The price is only refreshed from the first variation level below the selection
            var skuFound = i != orderOffset
            var count = 0

            // indices is evaluated once per level, so children added in this loop are visited only
            // when the next level runs.
            for (j in variationNodes.indices) {
                if (variationNodes[j].childsSize == 0 || !variationNodes[j].getNode(0).type
                        .equals(product.OrderedVarations[i])
                ) continue

                var x = 0
                while (x < variationNodes[j].childsSize) {
                    // Only on the first level below the selection, the price shows the first
                    // available child's SKU.
                    if (!skuFound && isAvailable(variationNodes[j].getNode(x).sku)) {
                        updatePrice(variationNodes[j].getNode(x).sku!!)
                        skuFound = true
                    }

                    productVariationTerms[count++] = variationNodes[j].getNode(x)
                    variationNodes.add(variationNodes[j].getNode(x))
                    x++
                }
            }

            // When the widget reports true, the computation restarts one level deeper and this
            // loop ends, so later levels follow the deeper walk.
            if (variations[i] != null &&
                variations[i]?.updateList(
                    productVariationTerms,
                    i == orderOffset,
                    canHideSingleVariation,
                    true,
                    product.ImageColorsPerVariation
                ) == true
            ) {
                updateAllVariations(orderOffset + 1, canHideSingleVariation)
                break
            }
        }
    }

    /**
     * Reads only the first seller. No sellers or a zero price shows the out-of-stock text. A
     * special price replaces the plain price and shows its description. The list price appears
     * only when it is nonzero and differs from Price. For example, Price 80 with ListPrice 100
     * shows 100 struck through next to 80.
     */
    protected fun updatePrice(sku: Sku) {
        if (sku.sellers.isNotEmpty() && sku.sellers[0].Price != 0f) {
            val sellerSpecialPrice = sku.sellers[0].SpecialPrice

            if (sellerSpecialPrice != null) {
                dialog_choose_quantity_product_slip_direct?.visible()
                dialog_choose_quantity_product_slip_direct?.text = sellerSpecialPrice.descriptionAddProductModal
                dialog_choose_quantity_product_price?.text = PriceFormatter.format(sellerSpecialPrice.price ?: 0f)
            } else {
                dialog_choose_quantity_product_slip_direct?.gone()
                dialog_choose_quantity_product_price?.text = PriceFormatter.format(sku.sellers[0].Price)
            }

            val listPrice = sku.sellers[0].ListPrice

            if (listPrice != sku.sellers[0].Price && listPrice != (0f)) {
                dialog_choose_quantity_product_list_price?.visible()
                dialog_choose_quantity_product_list_price?.text =
                    PriceFormatter.format(listPrice)
            } else dialog_choose_quantity_product_list_price?.gone()
        } else {
            dialog_choose_quantity_product_price?.setText(R.string.error_product_out_of_stock)
            dialog_choose_quantity_product_list_price?.gone()
            dialog_choose_quantity_product_slip_direct?.gone()
        }
    }

    /**
     * Shopping lists keep the button enabled even for unavailable SKUs. Within this class it runs
     * only from initProduct, with the initial SKU.
     */
    protected fun updateButton(sku: Sku) {
        if (type != Type.SHOPPING_LIST && !sku.isAvailable()) {
            dialog_choose_add_cart_button?.setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.gray))
            dialog_choose_add_cart_button?.isEnabled = false
            dialog_choose_add_cart_button?.setText(R.string.error_product_out_of_stock)
        } else {
            dialog_choose_add_cart_button?.setColor(UIColor.BUY)
            dialog_choose_add_cart_button?.isEnabled = true
            if(type == Type.CART) dialog_choose_add_cart_button?.text =
                StoreConfig.getString(ConfigurationEnum.buyButtonText) ?: context.getText(R.string.label_add)
            else dialog_choose_add_cart_button?.setText(R.string.label_advance)
        }
    }

    /**
     * Prefers ImageUrl, else ImageTag with its size placeholders filled with 950. Without either,
     * it returns and leaves the current image in place. The progress bar shows until Glide reports
     * either outcome. The listeners return false, so Glide still handles the target itself.
     */
    protected fun updateImage(sku: Sku) {
        val image = sku.images.firstOrNull { it.ImageUrl != null || it.ImageTag != null }
        val imageUrl = when {
            !TextUtils.isEmpty(image?.ImageUrl) -> image!!.ImageUrl
            !TextUtils.isEmpty(image?.ImageTag) -> image!!.ImageTag!!
                .replace("#width#", "950")
                .replace("#height#", "950")
            else -> null
        } ?: return

        dialog_choose_quantity_product_progressbar?.visible()
        dialog_choose_quantity_product_image?.setImageDrawable(null)
        dialog_choose_quantity_product_image?.let {image ->
            Glide.with(context)
                .load(imageUrl)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        dialog_choose_quantity_product_progressbar?.gone()
                        dialog_choose_quantity_product_image?.setImageResource(R.drawable.product_error)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        dialog_choose_quantity_product_progressbar?.gone()
                        return false
                    }
                })
                .into(image)
        }
    }

    /**
     * Every page must be a MibevelProductVariation. The index is a views position, which matches
     * the pager page. Null means every page has a selection.
     */
    private fun getNextNonSelectedVariation() = views.map { it as MibevelProductVariation }
        .withIndex()
        .find { it.value.selected.isNullOrEmpty() }?.index

    private fun showWarning() {
        dialog_choose_quantity_product_warning_variations?.visible()
        // Posted so the scroll to the bottom runs after the newly visible warning has been laid
        // out.
        dialog_choose_quantity_product_warning_variations?.post {
            findViewById<ScrollView>(R.id.dialog_choose_quantity_product_scroll_view)
                ?.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun hideWarning() {
        dialog_choose_quantity_product_warning_variations?.gone()
    }

    /**
     * The dialog is not dismissed here. Without a full selection, it shows the warning and goes to
     * the first unpicked page, or to adapter.count, which the pager clamps to the last page.
     * Otherwise the quantity is the last widget's selected text as an Int, or 0 when it is null.
     */
    protected open fun onAddClick() {
        KeyboardHelper.hide(context, pager)

        val selectedSku = selectedSku

        if (selectedSku == null) {
            showWarning()
            pager?.currentItem = getNextNonSelectedVariation() ?: adapter.count
        } else listener?.onSelected(
                product,
                selectedSku,
                variations.last()?.selected?.toInt() ?: 0
            )
    }

    /**
     * Receives the product, the chosen SKU and the quantity from onAddClick.
     */
    interface Listener {
        fun onSelected(product: Product, sku: Sku, quantity: Int)
    }

    /**
     * CART uses the configured buy text or label_add and disables the button for unavailable SKUs.
     * SHOPPING_LIST uses label_advance and keeps the button enabled.
     */
    enum class Type {
        CART,
        SHOPPING_LIST,
    }

    /**
     * Carries the constructor inputs to the product module, so it can build its own dialog from
     * them.
     */
    protected data class BuilderArguments(
        val context: Context,
        val listener: Listener?,
        val product: Product,
        val type: Type,
        val sku: Sku?,
    )

    companion object {
        const val CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER =
            "CreateChooseQuantitySkuDialogBuilder"

        /**
         * Asks the PRODUCT module to build a dialog under the key above. If there is no module,
         * the result is null, or the result is not a ChooseQuantitySkuDialog, this class is built
         * directly.
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            listener: Listener?,
            product: Product,
            type: Type = Type.CART,
            sku: Sku? = null,
        ) = Controller.getModuleInterface(ModuleName.PRODUCT)
            ?.createObject(CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER,
                BuilderArguments(context, listener, product, type, sku))
            .run { this as? ChooseQuantitySkuDialog }
            ?: ChooseQuantitySkuDialog(context, listener, product, type, sku)
    }
}
