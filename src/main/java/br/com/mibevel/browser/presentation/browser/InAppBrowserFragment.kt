/*
 * Hosts an in-app web browser for one page, given either a URL or an HTML document in its
 * arguments, and closes the host activity if neither can be opened. Every navigation, including
 * links the WebView follows, goes through loadUrl. It hands app-scheme links to the host listener,
 * sends other non-web schemes to an external activity, and loads web pages while pushing them onto
 * urlStack. urlStack drives back navigation and sharing. A Handler-driven runnable polls the
 * WebView's load progress into a themed progress bar until the page completes.
 */
package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import br.com.mibevel.browser.R
import br.com.mibevel.provider.model.Html
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class InAppBrowserFragment : Fragment() {

    /**
     * Bound to the looper of the thread that constructs the fragment; the progress polling is
     * posted here.
     */
    private val handler: Handler = Handler()

    private lateinit var in_app_browser_web_view: NestedWebView

    private lateinit var in_app_browser_progress: ProgressBar

    private lateinit var webView: WebView

    private lateinit var progress: ProgressBar

    private var handleCustomUriListener: InAppBrowserFragment.HandleCustomUriListener? = null
    /**
     * History of the http(s) pages loaded through loadUrl; the last entry is the page currently
     * shown.
     */
    private val urlStack: MutableList<Uri> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater
            .inflate(R.layout.fragment_in_app_browser, container, false)

        in_app_browser_web_view = view.findViewById(R.id.in_app_browser_web_view)
        in_app_browser_progress = view.findViewById(R.id.in_app_browser_progress)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val html: Html? = arguments?.getParcelable(EXTRA_HTML)
        val url: Uri? = arguments?.getParcelable(EXTRA_URL)

        val fixedUrl = if (!url?.scheme.equals("http", true) && !url?.scheme.equals("https", true) && url != null) {
            Uri.parse("https://$url")
        } else {
            url
        }


        // Must run before hasValidOpenValue, because loading needs webView and progress assigned.
        init()

        // If there is no usable URL and no non-empty HTML, there is nothing to show, so the host
        // activity is closed.
        if (!hasValidOpenValue(fixedUrl, html)) {
            activity?.finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context is InAppBrowserFragment.HandleCustomUriListener) {
            handleCustomUriListener = context
        } else {
            throw RuntimeException("$context must implement HandleCustomUriListener")
        }
    }

    override fun onDestroyView() {
        // Stops the progress polling so it no longer touches the WebView and progress bar after
        // the view is gone.
        handler.removeCallbacks(progressRunnable)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        handleCustomUriListener = null
    }

    /**
     * Expects onCreateView to have already assigned the inflated WebView and ProgressBar.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        webView = in_app_browser_web_view
        progress = in_app_browser_progress

        progress.isIndeterminate = false
        val mibevelTheme = StoreTheme.getInstance().mibevelTheme
        // A horizontal ClipDrawable anchored at the start reveals the fill color in proportion to
        // the bar's progress, over the themed background.
        progress.progressDrawable = ClipDrawable(
            ColorDrawable(mibevelTheme.navigationBarItensColor.formattedColor),
            Gravity.START,
            ClipDrawable.HORIZONTAL
        )

        progress.background = ColorDrawable(mibevelTheme.navigationBarColor.formattedColor)

        // Both overloads return true after calling loadUrl. The WebView never navigates on its
        // own, so every link gets the same scheme handling and history tracking.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                loadUrl(Uri.parse(url))
                return true
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                return if (request?.url != null) {
                    loadUrl(request.url)
                    true
                } else {
                    // Without a request URL, the default behaviour decides.
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }
        }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Returns true when the URL was handled in place: passed to the listener, or loaded in the
     * WebView. Returns false when it was handed to an outside activity.
     */
    fun loadUrl(url: Uri): Boolean {
        if (url.scheme.equals("app", true)) {
            handleCustomUriListener?.handleCustomUri(url)
            return true
        } else if (!url.scheme.equals("http", true) && !url.scheme.equals("https", true)) {
            // No activity may handle the scheme; the failure is only logged and the page stays as
            // it is.
            try {
                val intent = Intent(Intent.ACTION_VIEW, url)
                context?.let { it.startActivity(intent) }
            } catch (e: Exception) {
                Log.w("Invalid Activity", e.toString())
            }
            return false
        }

        urlStack.add(url)
        // Only hosts whose name contains this text get the Authorization header; every other page
        // loads without extra headers.
        if (url.host?.contains("examplestore", true) == true) {
            webView.loadUrl(url.toString(), mutableMapOf("Authorization" to "Bearer API_TOKEN_PLACEHOLDER"))
        } else  {
            webView.loadUrl(url.toString())
        }
        // Starts polling at once; the runnable keeps rescheduling itself until progress reaches
        // MAX_PROGRESS.
        progressRunnable.run()

        return true
    }

    private fun loadHtml(html: Html): Boolean {
        // HTML pages go through loadData and are not pushed onto urlStack.
        webView.loadData(
            parseHtml(html),
            "text/html",
            "UTF-8"
        )

        return true
    }

    // Replaces hex colors ("#rrggbb") found in the markup with rgb(r,g,b) values
    private fun parseHtml(html: Html): String {
        // First pass: from each "#", it collects up to eight characters into value. Second pass:
        // it splits value on ";" and rewrites each six-digit hex token. For "color:#ff0000;",
        // value gets "#ff0000;", the token "#ff0000" gives hex "ff0000", and the dom then holds
        // "rgb(255,0,0)".
        var dom = html.dom
        var value = ""
        var inHexColor = false
        var counter = 0

        for (index in 0 until dom.length) {
            val char = dom[index]

            if (char.toString().contains("#")) {
                inHexColor = true
            }

            if (inHexColor) {
                // After eight collected characters, the run ends, and the character at this
                // position is not added.
                if (counter > 7) {
                    inHexColor = false
                    counter = 0
                    continue
                }
                value += char
                counter++
            }
        }

        for (item in value.split(";")) {
            val hex = item.replace("#", "").replace(" ", "")
            if (item != "" && hex.length == 6 && hex.all { Character.digit(it, 16) >= 0 }) {
                val rgb = getRGB(hex)

                dom =
                    dom.replace(item, "rgb(${rgb[0]},${rgb[1]},${rgb[2]})")
            }
        }

        return dom
    }

    /**
     * Reads each two-character pair as a base-16 byte, so "0a10ff" gives [10, 16, 255].
     */
    private fun getRGB(rgb: String): IntArray {
        val colors = IntArray(3)
        for (i in colors.indices) colors[i] = rgb.substring(
            i * 2,
            i * 2 + 2
        ).toInt(16)
        return colors
    }

    private fun hasValidOpenValue(
        uri: Uri?,
        html: Html?
    ): Boolean {
        // The URL takes priority. The HTML is tried only when there is no URL or loadUrl returns
        // false.
        return uri != null && loadUrl(uri) || html != null && html.dom.isNotEmpty() && loadHtml(
            html
        )
    }

    private fun setBrowserProgress(value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, the bar animates to the new value.
            progress.setProgress(value, true)
        } else {
            progress.progress = value
        }
    }

    // Polls the page load progress until it completes, then hides the bar
    private val progressRunnable: Runnable by lazy {
        Runnable {
            if (webView.progress < MAX_PROGRESS) {
                progress.visible()
                setBrowserProgress(webView.progress)

                handler.postDelayed(progressRunnable, PROGRESS_SPEED_MILLS)
            } else {
                progress.gone()
                setBrowserProgress(0)
            }
        }
    }

    fun handleBackPressed(): Boolean {
        // With a stack [A, B, C], C is dropped and B is taken and removed, because loadUrl pushes
        // B again, leaving [A, B].
        if (urlStack.size > 1) {
            urlStack.removeAt(urlStack.size - 1)
            val lastEntry = urlStack.get(urlStack.size - 1)
            urlStack.removeAt(urlStack.size - 1)
            loadUrl(lastEntry)

            return true
        }

        // Returns false with one page or none, so the caller can handle back itself.
        return false
    }

    fun shareActualUrl() {
        val intent = Intent(Intent.ACTION_SEND)
        // Shares the top of urlStack; for an HTML-only page, the stack is empty and the extra is
        // null.
        intent.putExtra(Intent.EXTRA_TEXT, urlStack.lastOrNull()?.toString())
        intent.type = "text/plain"

        context?.let {
            it.startActivity(
                Intent.createChooser(
                    intent,
                    it.getString(R.string.label_share_with)
                )
            )
        }
    }

    interface HandleCustomUriListener {
        fun handleCustomUri(customUri: Uri)
    }

    companion object {
        const val EXTRA_HTML = "ExtraHtml"
        const val EXTRA_URL = "ExtraUrl"

        private const val PROGRESS_SPEED_MILLS = 33L
        private const val MAX_PROGRESS = 100

        /**
         * Each factory sets exactly one of the two extras that onViewCreated reads.
         */
        fun newInstance(html: Html): InAppBrowserFragment {
            return InAppBrowserFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_HTML, html)
                }
            }
        }

        fun newInstance(uri: Uri): InAppBrowserFragment {
            return InAppBrowserFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_URL, uri)
                }
            }
        }
    }
}
