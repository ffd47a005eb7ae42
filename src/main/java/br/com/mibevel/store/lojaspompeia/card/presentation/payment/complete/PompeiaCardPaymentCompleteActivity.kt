/*
 * Shows the outcome of a card payment. A payment parsed from the intent gives the success screen
 * with receipt actions. Otherwise an error parsed from the intent picks the title and formatted
 * description, and the receipt actions are hidden. The back button tells PompeiaCardViewNotifier
 * which list to show, then closes the screen. Sharing gets a download URL from CardManager and
 * hands it to FileShareHelper, which also needs the activity and permission results forwarded
 * here.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.complete

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.manager.CardManager
import br.com.mibevel.store.lojaspompeia.card.manager.PompeiaCardViewNotifier
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt.PompeiaCardPaymentReceiptDetailActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.formatter.HtmlFormatter
import br.com.mibevel.utils.ui.helper.FileShareHelper
import com.google.gson.Gson

class PompeiaCardPaymentCompleteActivity : MibevelBaseActivity() {

  companion object {
    /**
     * Key for the payment JSON, read in onCreate and reused when opening the receipt detail.
     */
    const val EXTRA_PAYMENT = "ExtraPayment"
    /**
     * Key for the MibevelError JSON, read only when no payment could be parsed.
     */
    const val EXTRA_ERROR = "ExtraError"
    /**
     * These are compared with MibevelError.code. Any other code gets the generic title, and the
     * server message if it is not empty.
     */
    private const val ERROR_PAYMENT_DUPLICATED = 123456
    private const val ERROR_PAYMENT_PENDING = 1234567
    private const val ERROR_PAYMENT_CANCELED = 12345678
    private const val ERROR_INTERNAL = 123456789
  }

  /**
   * view component which shows the result icon
   */
  private val icon by lazy { findViewById<ImageView>(R.id.pompeia_card_payment_complete_icon) }

  /**
   * view component which contains the description about the payment result
   */
  private val description by lazy { findViewById<TextView>(R.id.pompeia_card_payment_complete_description) }

  /**
   * view component to execute 'see_receipt' action
   */
  private val seeReceipt by lazy { findViewById<View>(R.id.pompeia_card_payment_complete_see_receipt) }

  /**
   * view component to execute 'share_receipt' action
   */
  private val shareReceipt by lazy { findViewById<View>(R.id.pompeia_card_payment_complete_share_receipt) }

  /**
   * view component to execute 'return button' action
   */
  private val backButton by lazy { findViewById<Button>(R.id.pompeia_card_payment_complete_back_to_payment) }

  /**
   * helper to download and share the payment receipt
   */
  private val shareHelper by lazy { FileShareHelper(this) }

  /**
   * vo with payment information
   */
  private lateinit var payment: DTOCardPayment

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pompeia_card_payment_complete)
    setDisplayHomeAsUpEnabled(true)

    // Gson returns null for empty input and throws on malformed JSON, which is caught here. A
    // missing, empty or broken extra therefore leads to the failure branch.
    val payment = try {
      Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT) ?: "", DTOCardPayment::class.java)
    } catch (e: Exception) {
      null
    }

    if (payment == null) { // failure
      icon.setImageResource(R.drawable.ic_pompeia_card_payment_error)

      val exception = try {
        Gson().fromJson(intent.getStringExtra(EXTRA_ERROR) ?: "", MibevelError::class.java)
      } catch (e: Exception) {
        null
      }

      // trying send a specific error or send a generic message
      setTitle(when (exception?.code) {
        ERROR_PAYMENT_DUPLICATED -> R.string.activity_pompeia_card_payment_complete_title_failure_payment_duplicated
        ERROR_PAYMENT_PENDING -> R.string.activity_pompeia_card_payment_complete_title_failure_payment_pending
        ERROR_PAYMENT_CANCELED -> R.string.activity_pompeia_card_payment_complete_title_failure_payment_canceled
        ERROR_INTERNAL -> R.string.activity_pompeia_card_payment_complete_title_failure_external
        else -> R.string.activity_pompeia_card_payment_complete_title_failure_generic
      })

      // trying send a specific error or send a generic message
      description.text = when (exception?.code) {
        ERROR_PAYMENT_DUPLICATED -> getString(R.string.activity_pompeia_card_payment_complete_description_failure_payment_duplicated)
        ERROR_PAYMENT_PENDING -> getString(R.string.activity_pompeia_card_payment_complete_description_failure_payment_pending)
        ERROR_PAYMENT_CANCELED -> getString(R.string.activity_pompeia_card_payment_complete_description_failure_payment_canceled)
        ERROR_INTERNAL -> getString(R.string.activity_pompeia_card_payment_complete_description_failure_external)
        else -> exception?.message?.takeIf { it.isNotEmpty() }
          ?: getString(R.string.error_message_unexpected)
      }.run {
        HtmlFormatter.nl2br(this)
      }.run {
        HtmlFormatter.email2link(this)
      }.run {
        HtmlFormatter.telephone2link(this)
      }.run {
        HtmlFormatter.format(this)
      }

      // Lets the links added by the formatter respond to taps.
      description.movementMethod = LinkMovementMethod.getInstance()
      backButton.setText(R.string.activity_pompeia_card_payment_complete_back_to_extract)
      // Both receipt actions read the lateinit payment, which is never set in this branch. Hiding
      // them keeps them from hitting an uninitialized property.
      seeReceipt.gone()
      shareReceipt.gone()
    } else {
      // This is the only assignment of the lateinit field.
      this.payment = payment
      setTitle(R.string.activity_pompeia_card_payment_complete_title_success)
    }

    // back button have a different role about payment failure or success
    backButton.setOnClickListener {
      // This checks the local value captured from onCreate, not the field. Failure returns to the
      // extract list, success to the payment list.
      if (payment == null) {
        PompeiaCardViewNotifier.changeToExtractList.onNext(true)
      } else {
        PompeiaCardViewNotifier.changeToPaymentList.onNext(true)
      }
      finish()
    }

    seeReceipt.setOnClickListener { onSeeReceiptClick() }
    shareReceipt.setOnClickListener { onShareReceiptClick() }
  }

  /**
   * method to get activity result
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The helper returns true when the result was its own. Only unclaimed results reach super.
    if (shareHelper.onActivityResult(requestCode, resultCode, data)) {
      return
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * method to get permission result
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // Same hand-off as onActivityResult, so the helper can resume a download after a permission
    // prompt.
    if (shareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      return
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * 'see_receipt' action
   */
  private fun onSeeReceiptClick() {
    val intent = Intent(context, PompeiaCardPaymentReceiptDetailActivity::class.java)
    // Sends the payment as JSON under the same key this screen reads.
    intent.putJsonExtra(EXTRA_PAYMENT, payment)
    startActivity(intent)
  }

  /**
   * 'share_receipt' action
   */
  private fun onShareReceiptClick() {
    showLoadingDialog()
    // A null clientId or id is sent as an empty string.
    CardManager.getInstance().getReceiptDownloadUrl(payment.clientId ?: "", payment.id ?: "", object : ServiceObserver<String>(String::class.java) {
      override fun onSuccess(resource: String) {
        dismissLoadingDialog()
        // An id of "42" gives "receipt_42.pdf".
        shareHelper.filename = "receipt_${payment.id}" + ".pdf"
        shareHelper.download(resource)
      }

      // The loading dialog is dismissed on both paths before the outcome is shown.
      override fun onError(error: MibevelError) {
        dismissLoadingDialog()
        showError(error)
      }
    })
  }
}
