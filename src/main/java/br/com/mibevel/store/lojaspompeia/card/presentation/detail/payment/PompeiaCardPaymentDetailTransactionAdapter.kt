/*
 * Lists a card payment's transactions in a RecyclerView. Assigning transactions replaces the whole
 * list and redraws every row. Each Holder looks up its TextViews the first time it binds and fills
 * them from one transaction.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPaymentTransaction
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class PompeiaCardPaymentDetailTransactionAdapter : RecyclerView.Adapter<PompeiaCardPaymentDetailTransactionAdapter.Holder>() {

  var transactions: List<DTOCardPaymentTransaction> = emptyList()
    set(value) {
      // The field is set before the notify call so that getItemCount and onBindViewHolder already
      // read the new list when rows are redrawn.
      field = value
      notifyDataSetChanged()
    }

  /**
   * attachToRoot is false because RecyclerView attaches the returned row view itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_pompeia_card_payment_detail_transaction, parent, false))

  override fun getItemCount(): Int = this.transactions.size

  override fun onBindViewHolder(holder: Holder, position: Int) {
    holder.setTransaction(this.transactions[position])
  }

  class Holder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each lazy lookup runs once per holder, on first bind, and the found view is reused when the
     * holder is recycled for another position.
     */
    private val date by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_date_hour_value) }
    private val value by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_value_value) }
    private val status by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_status_value) }
    private val type by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_type_value) }
    private val cardNumber by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_card_number_value) }
    private val cardBrand by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_card_brand_value) }
    private val authorization by lazy { view.findViewById<TextView>(R.id.pompeia_card_payment_detail_transaction_authorization_value) }

    fun setTransaction(transaction: DTOCardPaymentTransaction) {
      // A missing issuance date is passed to the formatter as an empty string rather than null.
      this.date.text = DateFormatter.format(this.date.context, transaction.issuanceDate ?: "", DateFormatter.Type.DATE_TIME)
      this.value.text = PriceFormatter.format(transaction.value)
      this.status.text = transaction.statusDescription
      this.type.text = transaction.type
      // A transaction without debit data shows "-" in all three card fields, so rows keep the same
      // layout whether or not a card was used.
      this.cardNumber.text = transaction.debit?.numberCard ?: "-"
      this.cardBrand.text = transaction.debit?.flag ?: "-"
      this.authorization.text = transaction.debit?.authorization ?: "-"
    }
  }
}
