/*
 * Shows a kit product's prices and a list of its item products, where the user picks a SKU per
 * item, ticks items, and adds either the whole kit or the ticked items to the cart. onCreate binds
 * the views and hands the launching Intent to the presenter; showKitLook fills the header prices
 * and showItemsKitLook builds the list. Adapter callbacks change each Sku's selected flag and the
 * listProductsSelected list in place, and the two buy methods read that shared state before
 * calling presenter.addToCart.
 */
package br.com.mibevel.base.product.kitLook

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton

class KitLookActivity : ToolbarActivityHelper(), KitLookContract.View {
    private val presenter: KitLookContract.Presenter = KitLookPresenterImpl(this)
    private lateinit var price: TextView
    private lateinit var listPrice: TextView
    private lateinit var listPriceKitSelected: TextView
    private lateinit var slipLabel: TextView
    private lateinit var installments: TextView
    private lateinit var recycleView: RecyclerView
    private lateinit var btnBuyAllKit: MibevelButton
    private lateinit var btnBuyKitSelected: MibevelButton
    /**
     * Holds the list given to the latest showItemsKitLook; it stays empty before that, so
     * buyAllKit then finds 0 selected SKUs for 0 products and treats that as Selected.
     */
    private var products: List<Product> = emptyList()
    /**
     * Items the user has ticked in the list; it feeds the running total and buyKitSelected.
     */
    private val listProductsSelected = mutableListOf<Product>()

    /**
     * Result of checkSkuIsSelected: Selected only when every product checked has at least one
     * selected SKU.
     */
    private sealed class CheckStatusSku {
        object Selected : CheckStatusSku()
        object Empty : CheckStatusSku()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kit_look)
        setDisplayHomeAsUpEnabled(true)

        price = findViewById(R.id.product_price_label)
        listPrice = findViewById(R.id.product_list_price_label)
        listPriceKitSelected = findViewById(R.id.product_price_label_kitlook)
        slipLabel = findViewById(R.id.product_price_slip_label)
        installments = findViewById(R.id.product_installments_label)
        recycleView = findViewById(R.id.kit_items_recycle)
        btnBuyAllKit = findViewById(R.id.product_buy_button)
        btnBuyKitSelected = findViewById(R.id.product_buy_button_kitlook)
        // The selected-kit button starts disabled and its total at zero until an item is ticked.
        btnBuyKitSelected.isEnabled = false
        listPriceKitSelected.text = PriceFormatter.format(0.0f)

        btnBuyAllKit.setOnClickListener { buyAllKit() }
        btnBuyKitSelected.setOnClickListener { buyKitSelected() }
        btnBuyKitSelected.disable()

        // Called last because its results are written into the views bound above.
        presenter.searchProduct(intent)
    }

    override fun showKitLook(product: Product) {
        title = product.ProductName ?: product.name
        // The header prices come from the kit's first SKU.
        setPrices(product.skus[0], product)
    }

    override fun showItemsKitLook(products: List<Product>) {

        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = ProductKitLookAdapter(products, object : ProductKitLookListener {
            override fun onClickSku(sku: Sku) {
                // Copies the clicked SKU's selected flag onto every SKU with the same id across
                // all items, which is the flag the buy methods later filter on.
                products.forEach { prd ->
                    prd.skus.forEach {
                        if (it.id.equals(sku.id)) it.selected = sku.selected
                    }
                }
            }

            override fun onItemSelected(checked: Boolean, product: Product) {
                // A ticked item that is unchecked is removed; any other call appends the product.
                if (listProductsSelected.contains(product) && !checked) listProductsSelected.remove(product) else listProductsSelected.add(product)
                updatePrice()
                // Buying the selected items is possible only while at least one item is ticked.
                if (listProductsSelected.isNotEmpty()) btnBuyKitSelected.enabled() else btnBuyKitSelected.disable()
            }

            private fun updatePrice() {
                // Sums the first seller's Price of each ticked product's first SKU, whichever SKU
                // was picked; e.g. items at 49.90 and 30.10 show 80.00.
                val sumPrice: Float = listProductsSelected.map { prd ->
                    prd.skus[0].sellers[0].Price
                }.sum()
                listPriceKitSelected.text = PriceFormatter.format(sumPrice)
            }
        })
        // Stored so buyAllKit reads the same Product objects whose SKU flags the adapter changes.
        this.products = products
    }

    private fun setPrices(sku: Sku?, product: Product) {
        if (product.Availability) {
            sku?.let {
                // Show the struck-through list price only when the price is below it
                if (it.sellers[0].Price != it.sellers[0].ListPrice && !(it.sellers[0].Price > it.sellers[0].ListPrice)) {
                    // A special price replaces the normal price and shows its description in the
                    // slip label.
                    if (it.sellers[0].SpecialPrice != null) {
                        slipLabel.visibility = View.VISIBLE
                        slipLabel.text = it.sellers[0].SpecialPrice?.descriptionProductPage
                        val indexPrice: Float = it.sellers[0].SpecialPrice?.price!!
                        price.text = PriceFormatter.format(indexPrice)
                    } else {
                        price.text = PriceFormatter.format(it.sellers[0].Price)
                    }

                    listPrice.text = PriceFormatter.format(it.sellers[0].ListPrice)
                    listPrice.paintFlags = listPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    listPrice.visibility = View.VISIBLE
                } else if (product.Availability) {
                    // No discount: only the current price is shown and the list price is hidden.
                    price.text = PriceFormatter.format(it.sellers[0].Price)
                    listPrice.visibility = View.GONE
                } else {
                    price.setText(R.string.error_product_out_of_stock)
                    listPrice.visibility = View.GONE
                }
            }

            // Installments come from the first seller's best installment and are null-safe up to
            // here.
            val installment = sku?.sellers?.get(0)?.BestInstallment
            // Shown only when the store config does not hide them and there is more than one
            // installment; a count of 1 goes to the next branch.
            if (!StoreConfig.getBoolean(ConfigurationEnum.hideInstallmentInProductDetail) && installment != null && installment.count!! > 1) {
                val formattedValue = PriceFormatter.format(installment.value)

                // A store-provided installment label, when present, is used through a custom
                // format string.
                val msg = if (installment.installmentLabelProductPage != null) {
                    String.format(getString(R.string.product_custom_installment_value), installment.installmentLabelProductPage, installment.count, formattedValue)
                } else {
                    getString(R.string.label_installments_up_to, installment.count, formattedValue)
                }

                installments.text = msg
                installments.setTextColor(mibevelTheme.installmentPriceColor.formattedColor)
                installments.visibility = View.VISIBLE
            } else if (sku != null) {
                // Falls back to a price per measurement unit when the store enables it and the SKU
                // has a unit and a positive measurement price; otherwise the line is hidden.
                if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowWeightOfProduct) && sku.measurementUnit != null && sku.measurementPrice > 0.0f) {
                    installments.text = getString(R.string.format_something_by_unit_type, PriceFormatter.format(sku.measurementPrice), sku.measurementUnit)
                    installments.setTextColor(mibevelTheme.mibevelColor.formattedColor)
                } else {
                    installments.visibility = View.GONE
                }
            }
        } else {
            // An unavailable product shows the out-of-stock text in the price field and hides the
            // list price.
            price.setText(R.string.error_product_out_of_stock)
            listPrice.visibility = View.GONE
        }
    }

    private fun buyAllKit() {
        // Every kit item must have a selected SKU; otherwise a variation warning toast is shown.
        val selectedProduct = checkSkuIsSelected(products)
        when (selectedProduct) {
            is CheckStatusSku.Selected -> {
                val skus: List<Sku> = getSelectedSkus(products)
                presenter.addToCart(products, skus)
            }
            is CheckStatusSku.Empty -> showToast(MibevelError(getString(R.string.text_warning_variation)))
        }
    }

    private fun buyKitSelected() {
        // Same check as buyAllKit, but only over the ticked items.
        val selectedProduct = checkSkuIsSelected(listProductsSelected)
        when (selectedProduct) {
            is CheckStatusSku.Selected -> {
                val skuList: MutableList<Sku> = mutableListOf()
                // Adds every selected SKU of each ticked product, unlike getSelectedSkus which
                // takes only the first.
                listProductsSelected.forEach { prd ->
                    prd.skus.forEach { sku ->
                        if (sku.selected) skuList.add(sku)
                    }
                }
                presenter.addToCart(listProductsSelected, skuList)
            }
            is CheckStatusSku.Empty -> showToast(MibevelError(getString(R.string.text_warning_variation)))
        }
    }

    private fun getSelectedSkus(products: List<Product>): List<Sku> {
        val listSkus: MutableList<Sku> = mutableListOf()
        products.forEach { prd ->
            val skuSelected: Sku? = prd.skus.stream().filter { sku: Sku -> sku.selected }.findFirst().orElse(null)
            skuSelected?.let { listSkus.add(it) }
        }
        return listSkus
    }

    private fun checkSkuIsSelected(products: List<Product>): CheckStatusSku {
        val listSkus = getSelectedSkus(products)
        // E.g. 3 products with only 2 selected SKUs gives 2 ≠ 3, so Empty.
        return if (listSkus.size == products.size) CheckStatusSku.Selected else CheckStatusSku.Empty
    }
}
