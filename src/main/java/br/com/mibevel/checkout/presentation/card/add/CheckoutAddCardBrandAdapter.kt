/*
 * Shows the card brands as radio buttons, with the checked one set from outside. Both options and
 * selected redraw the list when set. A tap only reports the option, and the owner decides the new
 * selected index.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel

/**
 * The card brands side by side; a tap tells the listener, which sets selected (-1: none).
 */
class CheckoutAddCardBrandAdapter(
    paymentManager: CheckoutPaymentManager,
    private val listener: Listener
) : RecyclerView.Adapter<CheckoutAddCardBrandAdapter.Holder>() {

    interface Listener {
        fun onSelectBrand(option: PaymentCardBrandViewModel)
    }

    var options: List<PaymentCardBrandViewModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * -1, or any index outside options, leaves every button unchecked.
     */
    var selected = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The item layout's root must be a RadioButton; the cast when a holder is created fails
     * otherwise.
     */
    class Holder(val option: RadioButton) : RecyclerView.ViewHolder(option)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_add_card_brand, parent, false) as RadioButton)

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        holder.option.text = option.name
        // The check state is set on every bind, so a recycled button never keeps an old check.
        holder.option.isChecked = position == selected
        holder.option.setOnClickListener { listener.onSelectBrand(option) }
    }
}
