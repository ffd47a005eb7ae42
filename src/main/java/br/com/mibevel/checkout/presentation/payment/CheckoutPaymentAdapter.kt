/*
 * Binds each payment option to one radio button row, checked from the option's isSelected flag,
 * and forwards a tap on a row to the listener with its option. Assigning a new options list
 * redraws every row.
 */
package br.com.mibevel.checkout.presentation.payment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController

/**
 * The payment options, one row each, the cart's own checked; a tap tells the listener.
 */
class CheckoutPaymentAdapter(
    private val cardController: CardController,
    private val listener: Listener
) : RecyclerView.Adapter<CheckoutPaymentAdapter.Holder>() {

    interface Listener {
        fun onOptionClick(option: PaymentOptionViewModel)
    }

    /**
     * Setting a list redraws all rows at once, as no diffing is done.
     */
    var options: List<PaymentOptionViewModel> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(val option: RadioButton) : RecyclerView.ViewHolder(option)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_payment_option, parent, false) as RadioButton)

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        // A card option names the card it pays with.
        val card = cardController.firstCard?.takeIf { option.isSelected && option.requireCard == 1 }
        // Only a selected option that requires a card gets the suffix, from the last four digits
        // of the controller's first card, as in Credit (final 1234); otherwise the plain name.
        holder.option.text = card?.let { "${option.name} (final ${it.cardNumber.takeLast(4)})" } ?: option.name
        holder.option.isChecked = option.isSelected
        // Set on every bind, so a recycled row reports the option it now shows.
        holder.option.setOnClickListener { listener.onOptionClick(option) }
    }
}
