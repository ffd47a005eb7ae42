/*
 * Footer view that shows a cart's total, discount, best installment and tax. The property
 * initializers inflate the layout and bind its labels before init runs, so init can set the price
 * typefaces from a boolean resource. setCart then fills the labels from one Cart. hideInstallment
 * and hideTax let a caller remove those rows, but only after setCart, because setCart can make
 * both rows visible again.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelTextView

open class MibevelCartPricesFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  /**
   * Inflating in a property initializer attaches the layout to this view before the findViewById
   * lookups below, which depend on it.
   */
  private val view = inflate(context, R.layout.container_cart_prices_information, this)
  private val price_label = view.findViewById<MibevelTextView>(R.id.price_label)
  private val price_discount_label = view.findViewById<MibevelTextView>(R.id.price_discount_label)
  private val installments_label = view.findViewById<MibevelTextView>(R.id.installments_label)
  private val footer_tax_box = view.findViewById<LinearLayout>(R.id.footer_tax_box)
  private val footer_tax_value = view.findViewById<TextView>(R.id.footer_tax_value)

  init {

    if (resources.getBoolean(R.bool.MIBEVEL_SHOW_CHECKOUT_TOTAL_PRICE_IN_BOLD)) {
      price_label.setTypeface(price_label.typeface, Typeface.BOLD)
      price_discount_label.setTypeface(price_label.typeface, Typeface.BOLD)
    } else {
      price_label.setTypeface(price_label.typeface, Typeface.NORMAL)
      price_discount_label.setTypeface(price_label.typeface, Typeface.NORMAL)
    }

  }

  open fun setCart(cart: Cart) {
    price_label.text = PriceFormatter.format(cart.total)
    price_discount_label.text = PriceFormatter.format(cart.discount)

    val installment = cart.getBestInstallment()

    // Any one of three cases hides the row: the store flag is set, the cart has no best
    // installment, or the installment value is not positive, such as 0f.
    if (StoreConfig.getBoolean(ConfigurationEnum.shouldHideBestInstallmentsInCheckout) || installment == null || installment.value <= 0f) {
      installments_label.gone()
    } else {
      installments_label.visible()
      val text = resources.getString(R.string.label_cart_installments, installment.count, PriceFormatter.format(installment.value))
      installments_label.text = InstallmentHelper.putInstallmentInterestText(context, installment, text)
    }

    // The tax box is only shown here, never hidden, so a footer reused for a cart with zero tax
    // keeps its earlier state until hideTax is called.
    if (cart.tax > 0f) {
      footer_tax_box.visibility = View.VISIBLE
      footer_tax_value.text = PriceFormatter.format(cart.tax)
    }
  }

  fun hideInstallment() {
    installments_label.visibility = View.GONE
  }

  fun hideTax() {
    footer_tax_box.gone()
  }

}
