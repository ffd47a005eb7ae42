/*
 * Shows each payment receipt as one page of a ViewPager. Assigning the receipts list replaces the
 * pages and refreshes the pager. instantiateItem inflates one layout per position, fills its text
 * fields from the receipt and its extract, and returns the page view itself as the pager's key.
 * destroyItem uses that same key to detach the page.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentReceiptViewModel
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class PompeiaCardPaymentReceiptDetailAdapter : PagerAdapter() {

    /**
     * The setter calls notifyDataSetChanged, so assigning a new list is the way to refresh
     * getCount and the pages.
     */
    var receipts : List<CardPersonPaymentReceiptViewModel> = emptyList()
        set(value) {
            field = value

            notifyDataSetChanged()
        }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key returned by instantiateItem is the page view, so a page matches its key only
        // when the two are equal.
        return view == obj
    }

    override fun getCount(): Int {
        return receipts.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot set to false because the view is added to the container once,
        // explicitly, further down.
        val view = LayoutInflater.from(container.context).inflate(R.layout.adapter_pompeia_card_payment_receipt_detail, container, false)

        val clientName = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_client_name)
        val cardValue = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_card_value)
        val installmentNumber = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_installment_value)
        val storeValue = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_store_value)
        val installmentPrice = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_installment_price_value)
        val dueDate = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_validate_value)
        val discount = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_discount_value)
        val paymentDate = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_payment_date_value)
        val paymentValue = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_payment_value)
        val receiptValue = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_operation_receipt_value)
        val installmentValue = view.findViewById<TextView>(R.id.pompeia_card_payment_receipt_detail_paid_installment_value)

        // The pager asks only for positions in 0 until getCount, so this index is in range for the
        // current list.
        val receipt = receipts[position]

        clientName.text = receipt.person.name
        cardValue.text = receipt.extract.paymentCardNumber.toString()
        installmentNumber.text = receipt.extract.installmentNumber.toString()
        // The store number is inserted into a formatted string resource rather than shown as a
        // bare number.
        storeValue.text = storeValue.context.getString(R.string.adapter_pompeia_card_receipt_detail_store_field_name, receipt.extract.storeNumber)
        installmentPrice.text = PriceFormatter.format(receipt.extract.value)
        dueDate.text = receipt.extract.dueDate
        discount.text = PriceFormatter.format(receipt.extract.interestAndDiscount)
        paymentValue.text = PriceFormatter.format(receipt.extract.total)
        paymentDate.text = receipt.paymentDate
        // This field shows the receipt-level total, while paymentValue above shows the extract's
        // own total.
        installmentValue.text = PriceFormatter.format(receipt.total)
        receiptValue.text = receipt.receipt

        // The pager expects instantiateItem to attach the page to the container itself before
        // returning its key.
        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (obj as? View)?.let {
            container.removeView(it)
        }
    }
}
