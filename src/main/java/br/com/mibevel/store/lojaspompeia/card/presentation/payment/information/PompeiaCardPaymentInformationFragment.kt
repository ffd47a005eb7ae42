/*
 * First step of the card payment flow. It inflates its layout, sets the step title and wires the
 * next button to the base fragment's nextStep, which moves the flow on to the installment
 * selection.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.base.PompeiaCardPaymentBaseFragment

/**
 * First step of the payment: tells how installments are paid, then goes on to the selection.
 */
class PompeiaCardPaymentInformationFragment : PompeiaCardPaymentBaseFragment() {

    companion object {
        fun newInstance() = PompeiaCardPaymentInformationFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pompeia_card_payment_information, container, false)
        // The title is set each time the view is created, not just once, so a recreated view shows
        // it again.
        setTitle(R.string.fragment_pompeia_card_payment_information_title)
        view.findViewById<View>(R.id.pompeia_card_payment_information_next_button).setOnClickListener { nextStep() }
        return view
    }
}
