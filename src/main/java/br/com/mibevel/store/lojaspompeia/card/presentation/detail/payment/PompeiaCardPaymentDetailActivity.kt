/*
 * Shows the details of one card payment passed in as JSON. The activity parses the payment and
 * closes itself if that fails. It then sets up two RecyclerViews and hands the payment to a
 * presenter built with this activity as its View. The presenter calls back through the View
 * methods to fill the header, the installment and transaction lists, and the receipts button. A
 * tap on the receipts button is forwarded to the presenter, while a tap on an installment opens
 * the extract detail screen directly.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPaymentTransaction
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.extract.PompeiaCardExtractDetailActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt.PompeiaCardPaymentReceiptDetailActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

class PompeiaCardPaymentDetailActivity :
    MibevelBaseActivity(),
    PompeiaCardPaymentDetailContract.View,
    PompeiaCardPaymentDetailInstallmentAdapter.Listener
{
    companion object {
        /**
         * Also used as the extra key when the payment is forwarded to the receipt screen in
         * openReceipts.
         */
        const val EXTRA_PAYMENT = "ExtraPayment"
    }

    // Built during construction, before onCreate, while views are not yet available;
    // setContentView runs before init is called.
    private val presenter: PompeiaCardPaymentDetailContract.Presenter = PompeiaCardPaymentDetailPresenter(this)

    // Each header view is looked up lazily on first access, so none may be read before
    // setContentView in onCreate.
    private inner class Header {
        val date: TextView by lazy { findViewById<TextView>(R.id.pompeia_card_payment_detail_header_date_value) }
        val hour: TextView by lazy { findViewById<TextView>(R.id.pompeia_card_payment_detail_header_hour_value) }
        val status: TextView by lazy { findViewById<TextView>(R.id.pompeia_card_payment_detail_header_status_value) }
    }
    private inner class Extract {
        val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.pompeia_card_payment_detail_client_installment_list) }
        /**
         * Passing the activity as Listener routes installment taps to onClickExtractInstallment.
         */
        val adapter: PompeiaCardPaymentDetailInstallmentAdapter by lazy {
            PompeiaCardPaymentDetailInstallmentAdapter(this@PompeiaCardPaymentDetailActivity)
        }
    }
    private inner class Transaction {
        val list: RecyclerView by lazy { findViewById<RecyclerView>(R.id.pompeia_card_payment_detail_transaction_list) }
        val adapter: PompeiaCardPaymentDetailTransactionAdapter by lazy {
            PompeiaCardPaymentDetailTransactionAdapter()
        }
    }

    private val header: Header = Header()
    private val extract: Extract = Extract()
    private val transaction: Transaction = Transaction()

    private val seeReceiptButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.pompeia_card_payment_detail_see_receipt) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pompeia_card_payment_detail)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pompeia_card_payment_detail_title)

        // A missing extra becomes an empty string, for which Gson returns null. Malformed JSON
        // throws and is caught. Both cases end up as null.
        val payment: DTOCardPayment? = try {
            Gson().fromJson<DTOCardPayment>(intent.getStringExtra(EXTRA_PAYMENT) ?: String(), DTOCardPayment::class.java)
        } catch (e: Exception) { null }
        // Finishing and returning here skips list setup, the click listener and presenter.init, so
        // nothing below runs without a payment.
        if (payment == null) {
            finish()
            return
        }

        // Adapters are attached before presenter.init, so any list data set during init goes into
        // adapters already on screen.
        extract.list.layoutManager = LinearLayoutManager(this)
        extract.list.adapter = extract.adapter
        transaction.list.layoutManager = LinearLayoutManager(this)
        transaction.list.adapter = transaction.adapter

        seeReceiptButton.setOnClickListener { onOpenPaymentReceiptsClick(); }

        presenter.init(payment)
    }

    override fun closeDueToErrorWhileInitializing() { finish() }

    override fun setSeeReceiptsEnabled(enabled: Boolean) {
        if (enabled) {
            seeReceiptButton.visible()
        } else {
            seeReceiptButton.gone()
        }
    }

    override fun showPaymentStatus(payment: DTOCardPayment) {
        // Text before the first space becomes the date, and text after it the hour, with any
        // further tokens dropped. A value without a space is taken whole as the date. A null
        // issuanceDate leaves the date null and uses the fallback hour.
        val date = payment.issuanceDate?.split(" ")?.firstOrNull()
        // Falls back to an emoji when the issuance date has no time part
        val hour = payment.issuanceDate?.split(" ")?.getOrNull(1) ?: String(Character.toChars(0x1F610))
        header.date.text = date
        header.hour.text = hour
        header.status.text = payment.statusPaymentDescription
    }

    override fun showExtractList(extracts: List<CardPersonExtractViewModel>) {
        val items = extract.adapter
        // Installments from every extract are merged into one sorted list before the adapter gets
        // it.
        val installments = flattenExtract(extracts)
        items.installmentList = installments
    }

    override fun showTransactionList(transactions: List<DTOCardPaymentTransaction>) {
        val items = transaction.adapter
        items.transactions = transactions
    }

    // Sends the payment as JSON under EXTRA_PAYMENT, the same key this activity reads in onCreate.
    override fun openReceipts(payment: DTOCardPayment) {
        startActivity(Intent(context, PompeiaCardPaymentReceiptDetailActivity::class.java).apply {
            putJsonExtra(EXTRA_PAYMENT, payment)
        })
    }

    // Opens the extract detail screen without going through the presenter, passing the installment
    // as JSON under the literal key ExtraExtract.
    override fun onClickExtractInstallment(installment: DTOCardExtractInstallment) {
        startActivity(Intent(context, PompeiaCardExtractDetailActivity::class.java).apply {
            putJsonExtra("ExtraExtract", installment)
        })
    }

    // Only forwards the tap; the presenter decides whether receipts open.
    private fun onOpenPaymentReceiptsClick() {
        presenter.onClickSeeReceipts()
    }

    // Concatenates each extract's nextExtract in input order, then sorts by dueDate as plain text.
    // For example, "10" sorts before "2", and a null dueDate counts as empty and comes first.
    // Because the sort is stable, equal dates keep their concatenation order. Empty input gives an
    // empty list.
    private fun flattenExtract(extracts: List<CardPersonExtractViewModel>): MutableList<DTOCardExtractInstallment> {
        val installments = mutableListOf<DTOCardExtractInstallment>()
        for (e in extracts) {
            installments.addAll(e.nextExtract)
        }
        return installments.sortedBy { it.dueDate ?: String() }.toMutableList()
    }
}
