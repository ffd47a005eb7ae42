/*
 * Shows each product of a kit look as a RecyclerView row with image, name, price, a selection
 * checkbox and variation pickers, and reports the user's choices to a ProductKitLookListener. The
 * adapter hands every holder the same checkedProducts set, so checkbox state follows the product
 * rather than the recycled view. On bind, a holder builds a ProductVariationTree from the
 * product's SKUs, with one tree level per sorted ordered variation, and creates one picker widget
 * per level. Pickers are filled by updateAllVariations, which walks the tree along the current
 * selections and lists the nodes of the next levels. A picker's updateSelection callback re-runs
 * that walk below the changed level, and a fully resolved path selects its SKU and fires
 * onClickSku.
 */
package br.com.mibevel.base.product.kitLook

import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.widget.MibevelNotifyMe
import br.com.mibevel.gift.R
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

import com.bumptech.glide.Glide

import java.util.Stack

/**
 * products is indexed by adapter position, so its order fixes row order; the listener is handed to
 * each holder on every bind.
 */
class ProductKitLookAdapter(
        private val products: List<Product>,
        private var productListener: ProductKitLookListener? = null
) : RecyclerView.Adapter<ProductKitLookAdapter.Holder>() {


    /**
     * All holder state below is overwritten on each bind; root and variations are lateinit and are
     * set only when the product has ordered variations, so updateAllVariations must not run before
     * setupVariations has built them.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view), MibevelProductVariation.Listener {

        private val kitImage = view.findViewById<ImageView>(R.id.image_kit_look)
        private val kitTitle = view.findViewById<TextView>(R.id.kit_title)
        private val kitPrice = view.findViewById<TextView>(R.id.price_kit)
        private val kitPricePromotion = view.findViewById<TextView>(R.id.price_promotion_kit)
        private val kitLookCheckBox = view.findViewById<MibevelCheckBox>(R.id.select_kit_look_item)

        private val variationKitContainer = view.findViewById<LinearLayout>(R.id.variation_kit_container)
        private val context = view.context
        private var productListener: ProductKitLookListener? = null
        private var position: Int? = null
        private var product: Product? = null
        /**
         * Each depth below the root matches one entry of the sorted OrderedVarations, and each
         * node keeps the SKU that first created it.
         */
        private lateinit var root: ProductVariationTree
        /**
         * One picker per ordered-variation index; an entry stays null when the variation type is
         * not 0, 1 or 2, and updateAllVariations skips null entries.
         */
        private lateinit var variations: Array<MibevelProductVariation?>
        /**
         * Count of every node created under root, used as the size bound for the per-level node
         * array in updateAllVariations.
         */
        private var productVariationTreeSize: Int = 0
        private var canEnableVariation: Boolean = true

        fun bind(product: Product, productListener: ProductKitLookListener?, position: Int, checkedProducts: MutableSet<Product>) {
            // The image comes from the first SKU's first image, so first() requires the product to
            // have at least one SKU; a SKU without images passes a null URL.
            Glide.with(kitImage).load(product.skus.first().images.firstOrNull()?.ImageUrl).into(kitImage)
            kitTitle.text = product.name

            // A recycled holder shows this product's own checked state, which is read at click time.
            kitLookCheckBox.isChecked = product in checkedProducts
            // The handler reads isChecked after the toggle and mirrors it into the shared set
            // before notifying the listener.
            kitLookCheckBox.setOnClickListener {
                if (kitLookCheckBox.isChecked) checkedProducts.add(product) else checkedProducts.remove(product)
                productListener?.onItemSelected(kitLookCheckBox.isChecked, product)
            }

            this.position = position
            this.product = product
            this.productListener = productListener

            setupVariations(product)
            setPrice(product)
        }

        private fun setupVariations(product: Product) {

            // Cleared first because a recycled holder may still show the previous product's
            // pickers or notify-me view.
            variationKitContainer.removeAllViews()

            // When the configured SKU variation selector applies to this product, no variation
            // pickers are built.
            if (hasSkusVariationsSelector(product)) {
                return
            }

            if (product.variations?.isNotEmpty() == true) {

                val orderedVariations = product.OrderedVarations

                if (orderedVariations == null || orderedVariations.size == 0) {
                    Log.e("Product Kit", "Possui variação, mas não possui ordenação!")
                    return
                }

                variations = arrayOfNulls(orderedVariations.size)
                // Sorted in place before the tree is built, so tree depth, picker index and
                // OrderedVarations index all refer to the same variation.
                orderedVariations.sort()

                createProductVariationTree(product)

                val total = orderedVariations.size
                for (index in 0 until total) {
                    // Type 0 gets a default picker, 1 a size picker and 2 a color picker that also
                    // takes realId; any other type leaves variations[index] null and adds no view.
                    when (product.OrderedVarations[index].type) {
                        0 -> {
                            variations[index] = MibevelProductVariationDefault(context, product!!.OrderedVarations[index],
                                    this, index,
                                    showTitle = true,
                                    canShowOptionalMessage = false,
                                    canShowTabletSizeTable = true
                            )
                            variationKitContainer.addView(variations[index] as MibevelProductVariationDefault)
                        }
                        1 -> {
                            variations[index] = MibevelProductVariationSize(context, product!!.OrderedVarations[index],
                                    this, index,
                                    showTitle = true,
                                    canShowOptionalMessage = false,
                                    canShowTabletSizeTable = true
                            )
                            variationKitContainer.addView(variations[index] as MibevelProductVariationSize)
                        }
                        2 -> {
                            variations[index] = MibevelProductVariationColor(context, product!!.realId, product!!.OrderedVarations[index],
                                    this, index,
                                    showTitle = true,
                                    canShowOptionalMessage = false,
                                    canShowTabletSizeTable = true
                            )
                            variationKitContainer.addView(variations[index] as MibevelProductVariationColor)
                        }
                    }
                }


                // Fills every level starting from the root; single-option pickers may be hidden
                // only when the store does not allow showing a single variation.
                updateAllVariations(0,
                        !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation),
                        product
                )

                val hideNotifyMe = StoreConfig.getBoolean(ConfigurationEnum.hideNotifyMe)
                val hasSkuUnavailable = hasSkuUnavailable(product!!)

                // The pickers are replaced by a single notify-me view when the hideNotifyMe
                // setting is off, or when every SKU is unavailable.
                if (!hideNotifyMe || hasSkuUnavailable) {
                    variationKitContainer.removeAllViews()
                    variationKitContainer.addView(MibevelNotifyMe(context, product, true))
                }

            }


        }

        // Walks each SKU's variation values depth-first, in the ordered variation sequence,
        // adding any missing nodes to the tree.
        private fun createProductVariationTree(product: Product) {
            root = ProductVariationTree("root", OrderVariation())
            productVariationTreeSize = 0

            for (skuIndex in 0 until product.skus.size) {
                // Each frame records the variation level, the index into this SKU's value list for
                // that variation, and the tree node the values hang from.
                val stack = Stack<ForStack>()
                var forStack = ForStack()
                forStack.variation = product.OrderedVarations[0]
                forStack.position = 0
                forStack.node = root

                if (product.skus[skuIndex].variations != null) {
                    // The walk ends when this SKU has no values for the current variation name.
                    // Example: a SKU with Color [Red] and Size [P, M] adds root→Red, descends,
                    // adds Red→P and Red→M, reaches position 2 == size, pops back to Color,
                    // advances to position 1 == size and breaks with an empty stack.
                    while (!(product.skus[skuIndex].variations!![forStack.variation.name] == null ||
                                    forStack.position > product.skus[skuIndex].variations!![forStack.variation.name]!!.size)) {
                        if (forStack.position == product.skus[skuIndex].variations!![forStack.variation.name]!!.size) {
                            if (stack.size != 0) {
                                forStack = stack.pop()
                                ++forStack.position
                            } else {
                                break
                            }
                        } else {
                            // An existing child with the same value is reused, so SKUs sharing a
                            // value prefix share nodes.
                            var nodeTree: ProductVariationTree? = forStack.node!!.getNode(product.skus[skuIndex].variations!![forStack.variation.name]!![forStack.position])
                            if (nodeTree == null) {
                                nodeTree = ProductVariationTree(product.skus[skuIndex].variations!![forStack.variation.name]!![forStack.position], forStack.variation)
                                nodeTree.parent = forStack.node
                                nodeTree.skuPosition = skuIndex
                                nodeTree.sku = product.skus[skuIndex]
                                product.skus[skuIndex].sellers
                                // A new node is enabled when any seller of its SKU has a positive
                                // quantity; otherwise enabled keeps the tree class's own value.
                                for (k in 0 until product.skus[skuIndex].sellers.size) {
                                    if (product.skus[skuIndex].sellers[k].Quantity > 0) {
                                        nodeTree.enabled = true
                                        break
                                    }
                                }
                                forStack.node!!.addNode(nodeTree)
                                productVariationTreeSize++
                            }

                            // Descends while a deeper ordered variation exists; at the last level
                            // it moves on to the next value of the same variation.
                            if (stack.size + 1 < product.OrderedVarations.size) {
                                stack.push(forStack)
                                forStack = ForStack()
                                forStack.position = 0
                                forStack.node = nodeTree
                                forStack.variation = product.OrderedVarations[stack.size]
                            } else {
                                ++forStack.position
                            }
                        }
                    }
                }
            }
        }

        private fun hasSkusVariationsSelector(product: Product): Boolean {
            // A missing setting gives false; otherwise the result is true only for products with
            // more than one SKU whose configured list contains "*" or one of the product's
            // variation names.
            val variations = StoreConfig.getObjectAny(ConfigurationEnum.enableSkusVariation) as List<String>? ?: return false

            var haveSettedVariantion = false

            product.variations.forEach {
                if (variations.contains(it)) {
                    haveSettedVariantion = true
                }
            }

            return (variations.contains("*") && product.skus.size > 1) ||
                    (haveSettedVariantion && product.skus.size > 1)
        }

        private fun hasSkuUnavailable(product: Product): Boolean {
            // True when no SKU is available, which also holds for a product with no SKUs (0 == 0).
            return product.skus.filter { !it.isAvailable() }.size == product.skus.size
        }

        private fun isAvailable(sku: Sku?): Boolean {
            if (sku == null) {
                return false
            }
            // Only the first seller is checked: it must exist and have a positive quantity and
            // price.
            return sku.sellers.isNotEmpty() && sku.sellers[0].Quantity > 0 && sku.sellers[0].Price > 0f
        }

        private fun updateAllVariations(
                orderOffset: Int,
                canHideSingleVariation: Boolean,
                product: Product
        ) {

            // Follows each picker's selected value down orderOffset levels from the root; a
            // missing selection or node ends the walk early, leaving node at the deepest match.
            var node = root

            for (i in 0 until orderOffset) {
                if (i >= product.OrderedVarations.size) {
                    break
                }
                node = node.getNode(variations[i]?.selected ?: break) ?: break
            }

            // An offset equal to the level count means every variation has been chosen: only the
            // SKU stored on the reached node is marked selected and reported through onClickSku.
            if (orderOffset == product.OrderedVarations.size) {
                product.skus.forEach {
                    it.selected = false

                    if (it.id == node.sku.id) {
                        node.sku.selected = true
                    }
                }
                productListener?.onClickSku(node.sku)
            }

            // Nodes are appended while scanning, but the loop reads nodeCount from before, so new
            // children are scanned at the next level.
            val variationNodes = ArrayList<ProductVariationTree>()
            variationNodes.add(node)

            val levelNodes = arrayOfNulls<ProductVariationTree>(productVariationTreeSize)

            val total = product.OrderedVarations.size
            for (i in orderOffset until total) {
                var hasStockAvailable = i != orderOffset
                val nodeCount = variationNodes.size
                var levelNodeCount = 0

                for (k in 0 until nodeCount) {

                    if (variationNodes[k].childsSize == 0) {
                        continue
                    }

                    // variationNodes also holds nodes from earlier levels, so this type check
                    // collects only children that belong to level i. Example with Color then Size
                    // from offset 0: level 0 collects Red and Blue under root; at level 1 root is
                    // skipped because its children are Colors, and the Sizes under Red and Blue
                    // are collected.
                    if (variationNodes[k].getNode(0).type == product.OrderedVarations[i]) {
                        for (j in 0 until variationNodes[k].childsSize) {

                            if (
                                    !hasStockAvailable &&
                                    isAvailable(variationNodes[k].getNode(j).sku)
                            ) {
                                hasStockAvailable = true
                            }

                            levelNodes[levelNodeCount++] = variationNodes[k].getNode(j)
                            variationNodes.add(variationNodes[k].getNode(j))
                        }
                    }

                }

                // Only the picker at orderOffset may be enabled. When updateList returns true, the
                // deeper levels are refilled by the recursive call from the next offset and this
                // loop stops, so they are not filled twice.
                if (variations[i] != null) {
                    if (variations[i]!!.updateList(
                                    levelNodes,
                                    i == orderOffset && canEnableVariation,
                                    canHideSingleVariation,
                                    isCheck = true,
                                    imageColorSku = product.ImageColorsPerVariation
                            )
                    ) {
                        updateAllVariations(orderOffset + 1, canHideSingleVariation, product)
                        break
                    }
                }
            }
        }

        /**
         * Called by a picker when its selection at index changes; levels up to index keep their
         * selections, and every level below is refilled with hiding of single options turned off.
         */
        override fun updateSelection(
                index: Int,
                variationsInCheck: HashMap<Int, String>
        ) {
            product?.let {
                updateAllVariations(index + 1, false, it)
            }
        }

        private fun setPrice(product: Product) {

            // Prices come only from the first SKU's first seller, so both must exist.
            val mPrice = product.skus[0].sellers[0].Price
            val mListPrice = product.skus[0].sellers[0].ListPrice

            if (mPrice == mListPrice) {
                kitPrice.text = PriceFormatter.format(product.skus[0].sellers[0].Price)
                // The strike-through flag is cleared explicitly because a recycled TextView may
                // still carry it from a discounted product.
                kitPrice.paintFlags = kitPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                kitPricePromotion.text = ""
            } else {
                // A differing price shows the struck-through list price plus the current price in
                // the promotion view.
                kitPrice.text = PriceFormatter.format(product.skus[0].sellers[0].ListPrice)
                kitPrice.paintFlags = kitPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                kitPricePromotion.text = PriceFormatter.format(product.skus[0].sellers[0].Price)
            }

        }

        /**
         * One frame of the depth-first walk in createProductVariationTree.
         */
        private class ForStack {
            lateinit var variation: OrderVariation
            var position: Int = 0
            var node: ProductVariationTree? = null
        }

    }

    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): Holder {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        return Holder(
                LayoutInflater
                        .from(view.context)
                        .inflate(R.layout.widget_product_kit_look_item, view, false)
        )
    }

    /**
     * Shared by all holders for the adapter's lifetime, so checked state survives scrolling and
     * recycling; membership relies on Product equality.
     */
    private val checkedProducts = mutableSetOf<Product>()

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(products[position], productListener, position, checkedProducts)
    }

}
