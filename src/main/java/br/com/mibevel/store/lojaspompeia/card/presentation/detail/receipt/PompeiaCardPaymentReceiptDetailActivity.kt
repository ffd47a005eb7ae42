/*
 * Shows a card payment's receipts in a pager and lets the client share the receipt file. The
 * payment arrives as Gson JSON in EXTRA_PAYMENT, and onCreate parses it and hands it to the
 * presenter. The presenter answers through showReceipts with the pages, and, after the share
 * button, through downloadAndShare with a url and a filename. The FileShareHelper then downloads
 * the file, so this activity's activity and permission results must be passed on to it.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentReceiptViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.helper.FileShareHelper
import com.google.gson.Gson

/**
 * The receipts of a payment, one page per paid installment, and the receipt file to share.
 */
class PompeiaCardPaymentReceiptDetailActivity : MibevelBaseActivity(), PompeiaCardPaymentReceiptDetailContract.View {

    companion object {
        /**
         * Key of the intent extra that holds the payment as JSON.
         */
        const val EXTRA_PAYMENT = "ExtraPayment"
    }

    private val presenter: PompeiaCardPaymentReceiptDetailContract.Presenter = PompeiaCardPaymentReceiptDetailPresenter(this)
    private val adapter = PompeiaCardPaymentReceiptDetailAdapter()
    /**
     * Built on first use and then reused, so later result callbacks reach the same helper that got
     * the filename in downloadAndShare.
     */
    private val shareHelper by lazy { FileShareHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pompeia_card_payment_receipt_detail)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pompeia_card_payment_receipt_detail_title)

        // A missing extra becomes an empty string, which Gson reads as null, and malformed JSON
        // throws; both cases close the screen before anything is wired.
        val payment = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT) ?: "", DTOCardPayment::class.java)
        } catch (e: Exception) {
            null
        }
        if (payment == null) {
            finish()
            return
        }

        findViewById<ViewPager>(R.id.pompeia_card_payment_receipt_detail_pager).adapter = adapter
        // Share only asks the presenter; the url and filename come back through downloadAndShare.
        findViewById<View>(R.id.pompeia_card_payment_receipt_detail_share).setOnClickListener { presenter.getReceiptUrl() }
        presenter.init(payment)
    }

    override fun showReceipts(receipts: List<CardPersonPaymentReceiptViewModel>) {
        adapter.receipts = receipts
    }

    override fun closeDueToUnexpectedError() {
        finish()
    }

    override fun downloadAndShare(url: String, filename: String) {
        shareHelper.filename = filename
        shareHelper.download(url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The helper returns true when the result belongs to its own request, so only other
        // results reach the base activity.
        if (shareHelper.onActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Same hand-off for permission answers: the helper takes the ones it asked for and the
        // base class gets the rest.
        if (shareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) return
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
