/*
 * Runs the card payment confirmation step in a WebView and implements the view side of the
 * contract. onCreateView sets up the WebView and then passes the host's data to the presenter.
 * When the presenter supplies a payment URL and a redirect, the redirect is stored and the page is
 * loaded. Each request the page makes is checked against the redirect's host and path; a match
 * gets an empty page, and the presenter is notified on the main thread. The outcome opens the
 * completion activity with a JSON extra and closes this activity.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.confirm

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.base.PompeiaCardPaymentBaseFragment
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.complete.PompeiaCardPaymentCompleteActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.helper.MainHandler

class PompeiaCardPaymentConfirmFragment : PompeiaCardPaymentBaseFragment(), PompeiaCardPaymentConfirmContract.View {
    companion object {
        fun newInstance() = PompeiaCardPaymentConfirmFragment()
    }

    private lateinit var webView: WebView
    val presenter: PompeiaCardPaymentConfirmContract.Presenter = PompeiaCardPaymentConfirmPresenter(this)
    /**
     * Replaced by openPaymentUrl; until that call, no redirect has been supplied to compare
     * against.
     */
    private var cardValidateUrl: Uri = Uri.parse("")

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pompeia_card_payment_confirm, container, false)
        webView = view.findViewById(R.id.pompeia_card_payment_confirm_web_view)

        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webView.clearCache(true)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // Uri.parse throws on a null url; that case, like any parse failure, becomes null,
                // so isFinishedUrl rejects it and the default handling runs.
                val uri = try {
                    Uri.parse(url)
                } catch (e: java.lang.Exception) {
                    null
                }

                return shouldInterceptRequest(uri) ?: super.shouldInterceptRequest(view, url)
            }

            // Any SSL error cancels the load instead of proceeding.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            // The API 21+ overload goes into the same helper as the string overload, so both share
            // one finish check.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return shouldInterceptRequest(request?.url) ?: super.shouldInterceptRequest(view, request)
            }

            private fun shouldInterceptRequest(url: Uri?): WebResourceResponse? {

                return if (isFinishedUrl(url)) {
                    // WebView calls shouldInterceptRequest off the main thread, so the presenter
                    // callback is posted through MainHandler; the empty response keeps the
                    // redirect page from being fetched.
                    MainHandler().post { presenter.onPaymentWebViewFinished() }
                    WebResourceResponse("text/html", "UTF8", "".toByteArray().inputStream())
                } else null
            }
        }

        // Called last, so the lateinit webView and its client are set before the presenter can
        // call openPaymentUrl.
        presenter.init(
            extracts = dataInterface.getExtracts(),
            selected = dataInterface.getSelectedExtracts(),
            card = dataInterface.getDebitCard(),
            response = dataInterface.getCreatePaymentResponse()
        )
        return view
    }

    override fun closeDueToInternalError() {
        this.activity?.finish()
    }

    override fun onPaymentUrlNotFoundError() {
        Toast.makeText(
            context,
            R.string.fragment_pompeia_card_payment_confirm_error_while_getting_payment_url,
            Toast.LENGTH_SHORT
        ).show()
        this.activity?.finish()
    }

    override fun openPaymentUrl(url: String, redirect: String) {
        cardValidateUrl = Uri.parse(redirect)
        webView.loadUrl(url)
    }

    /**
     * Success and failure both open the completion activity and then finish the host activity;
     * they differ only in the extra key and its payload.
     */
    override fun onFinishSuccessfully(payment: DTOCardPayment) {
        doWhenHaveContext {
            val intent = Intent(it, PompeiaCardPaymentCompleteActivity::class.java)
            intent.putJsonExtra("ExtraPayment", payment)
            startActivity(intent)
            this.activity?.finish()
        }
    }

    override fun onFinishFailure(error: MibevelError) {
        doWhenHaveContext {
            val intent = Intent(it, PompeiaCardPaymentCompleteActivity::class.java)
            intent.putJsonExtra("ExtraError", error)
            startActivity(intent)
            this.activity?.finish()
        }
    }

    /**
     * Matches host and path only, ignoring scheme and query. With redirect host h and path /done,
     * a request to h/done?status=1 counts as finished, while h/other does not.
     */
    private fun isFinishedUrl(uri: Uri?): Boolean {
        return uri != null && uri.host == cardValidateUrl.host && uri.path == cardValidateUrl.path
    }
}
