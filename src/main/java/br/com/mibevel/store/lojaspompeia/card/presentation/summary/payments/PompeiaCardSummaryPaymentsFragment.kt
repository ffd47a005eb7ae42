/*
 * Shows a card's payments in two lists, one for pending installments and one for all others, and
 * passes taps on any installment to the hosting activity when it implements Listener. The caller
 * must assign payments before the view is created, because onCreateView reads it only once. If
 * payments is null, the error placeholder is shown. Otherwise each person's group is split by
 * status, and each side is flattened, sorted and handed to its own adapter. The placeholder and
 * both section containers are then shown or hidden so that only sections with entries stay
 * visible.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary.payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.utils.ui.MibevelBaseFragment
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

class PompeiaCardSummaryPaymentsFragment : MibevelBaseFragment(),
    PompeiaCardSummaryPaymentAdapter.Listener {

    /**
     * Only onCreateView reads this, so a value assigned after the view exists is not shown until
     * the view is created again.
     */
    var payments: List<CardPersonPaymentViewModel>? = null

    /**
     * Looked up on every access, so it is null while the fragment is detached or when the activity
     * does not implement Listener, and the tap is then dropped.
     */
    private val listener: Listener? get() = activity as? Listener
    /**
     * Holds the views and adapter of the processed-payments section; its fields are set in
     * onCreateView, and reading them earlier throws.
     */
    private val payment = object {
        lateinit var container: View
        lateinit var list: RecyclerView
        lateinit var adapter: PompeiaCardSummaryPaymentAdapterSimple
    }
    /**
     * Same structure as payment, for the section of pending installments.
     */
    private val pendingPayment = object {
        lateinit var container: View
        lateinit var list: RecyclerView
        lateinit var adapter: PompeiaCardSummaryPaymentAdapterSimple
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pompeia_card_summary_payments, container, false)
        payment.container = view.findViewById(R.id.pompeia_card_summary_payments_content)
        payment.list = view.findViewById(R.id.pompeia_card_summary_payments_list)
        payment.adapter = PompeiaCardSummaryPaymentAdapterSimple(this)
        payment.list.layoutManager = LinearLayoutManager(context)
        payment.list.adapter = payment.adapter

        pendingPayment.container = view.findViewById(R.id.pompeia_card_summary_pending_payments_content)
        pendingPayment.list = view.findViewById(R.id.pompeia_card_summary_pending_payments_list)
        pendingPayment.adapter = PompeiaCardSummaryPaymentAdapterSimple(this)
        pendingPayment.list.layoutManager = LinearLayoutManager(context)
        pendingPayment.list.adapter = pendingPayment.adapter

        val placeHolder = view.findViewById<MibevelPlaceHolder>(R.id.pompeia_card_summary_payments_place_holder)
        // Hidden by default; only the null case and the case with no entries at all show it.
        placeHolder.gone()
        // The local copy lets the mutable property be smart-cast to non-null after the check
        // below.
        val payments = payments
        if (payments == null) {
            placeHolder.visible()
            payment.container.gone()
            placeHolder.setTitle( R.string.fragment_pompeia_card_summary_payments_error_title)
            placeHolder.setSubtitle(R.string.fragment_pompeia_card_summary_payments_error_description)
            return view
        }
        val pendingPayments: MutableList<CardPersonPaymentViewModel> = mutableListOf()
        val processedPayments: MutableList<CardPersonPaymentViewModel> = mutableListOf()
        // Each person is copied twice, each copy keeping only the matching installments, so a
        // person with both kinds appears in both sections.
        payments.forEach {
            val pendingPayment = CardPersonPaymentViewModel(
                person = it.person,
                payment = it.payment.filter { payment -> payment.status == DTOCardPayment.Status.PENDING }
            )
            val processedPayment = CardPersonPaymentViewModel(
                person = it.person,
                payment = it.payment.filter { payment -> payment.status != DTOCardPayment.Status.PENDING }
            )
            if (pendingPayment.payment.isNotEmpty()) {
                pendingPayments.add(pendingPayment)
            }
            if (processedPayment.payment.isNotEmpty()) {
                processedPayments.add(processedPayment)
            }
        }
        // There is no return here; the two checks below then hide both containers again, which
        // leaves only the placeholder visible.
        if (pendingPayments.isEmpty() && processedPayments.isEmpty()) {
            payment.container.gone()
            pendingPayment.container.gone()
            placeHolder.visible()
            placeHolder.setTitle( R.string.fragment_pompeia_card_summary_payments_empty_list_title)
            placeHolder.setSubtitle(R.string.fragment_pompeia_card_summary_payments_empty_list_description)
        }
        if (pendingPayments.isEmpty()) {
            pendingPayment.container.gone()
        } else {
            pendingPayment.container.visible()
            this.pendingPayment.adapter.payments = (flattenPaymentList(pendingPayments))
        }
        if (processedPayments.isEmpty()) {
            payment.container.gone()
        } else {
            payment.container.visible()
            this.payment.adapter.payments = (flattenPaymentList(processedPayments))
        }
        
        return view
    }

    /**
     * Adapter callback for either list; it passes the installment on to the host.
     */
    override fun onClickPayment(installment: DTOCardPayment) {
        listener?.onClickPayment(installment)
    }

    // Sorted by issuance date and time: "dd/MM/yyyy HH:mm" is compared as "yyyyMMdd HH:mm"
    private fun flattenPaymentList(payments: List<CardPersonPaymentViewModel>): MutableList<DTOCardPayment> {
        // An entry with a null issuanceDate is compared as the empty string and therefore sorts
        // before all dated entries.
        return payments.flatMap { it.payment }.sortedBy {
            it.issuanceDate?.replace(Regex("(\\d+)/(\\d+)/(\\d+)"), "$3$2$1") ?: ""
        }.toMutableList()
    }

    companion object {
        fun newInstance(): PompeiaCardSummaryPaymentsFragment {
            return PompeiaCardSummaryPaymentsFragment()
        }
    }

    /**
     * Implemented by the hosting activity to receive taps on installments.
     */
    interface Listener {
        fun onClickPayment(payment: DTOCardPayment)
    }
}
