/*
 * Shows a remote PDF as a vertical list of page images. onCreate reads the URL extra and splits it
 * into a base URL and a final path segment. The base URL configures the ServiceClient behind the
 * repository, and the segment is the file name the PDFViewModel fetches. The uiState observer
 * drives the screen: Loading shows the dialog, Success renders the pages, and any other state
 * shows an error and finishes. showPDF writes the bytes to a temp file, renders each page with
 * PdfRenderer into a bitmap the size of the window, and gives the list to PDFAdapter.
 */
package br.com.mibevel.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.pdfview.adapter.PDFAdapter
import br.com.mibevel.pdfview.api.ServiceClient
import br.com.mibevel.pdfview.model.PDFFile
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.MibevelBaseActivity

import java.io.File

class PDFViewActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfview)

        val argumentsBundle = intent.extras
        // A missing extra becomes an empty string.
        val url = argumentsBundle?.getString(PDFViewController.EXTRAS_URL) ?: ""
        val uri = Uri.parse(url)
        // For an empty or path-less URL, pathSegments is empty and last() throws
        // NoSuchElementException.
        val filename = uri.pathSegments.last()

        val baseURL = "^((https|http)?://[^/]+)".toRegex().find(uri.toString())?.groupValues?.get(1)

        val serviceClient = ServiceClient()
        val pdfViewRepository = PDFViewRepositoryImpl(serviceClient.create(baseURL.toString()))
        // Held by the activity's view model store, so it is cleared, and its request cancelled,
        // when the activity finishes.
        val pdfViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PDFViewModel(pdfViewRepository) as T
        }).get(PDFViewModel::class.java)

        setDisplayHomeAsUpEnabled(true)
        setTitle(null)

        // The observer is bound to this activity's lifecycle, so states are delivered only while
        // it is started.
        pdfViewModel.uiState.observe(this) { state ->
            when (state) {
                PDFViewModel.UiState.Loading -> {
                    showLoadingDialog()
                }
                is PDFViewModel.UiState.Success -> {
                    dismissLoadingDialog()
                    showPDF(state.pdfFile, filename)
                }
                PDFViewModel.UiState.Error -> {
                    showError(MibevelError(-1))
                    dismissLoadingDialog()
                    finish()
                }

                else -> {
                    showError(MibevelError(-1))
                    dismissLoadingDialog()
                    finish()
                }
            }
        }

        // Runs after the observer is registered, so the posted Loading state reaches it.
        pdfViewModel.onFetchPDFFile(filename)
    }

    private fun showPDF(data: PDFFile, filename: String) {
        // An empty suffix keeps the name free of ".tmp"; createTempFile needs a prefix of at least
        // three characters, so a shorter filename throws.
        val tempFile = File.createTempFile(filename, "")
        tempFile.writeBytes(data.file)

        val fileDescriptor = ParcelFileDescriptor.open(
            tempFile,
            ParcelFileDescriptor.MODE_READ_ONLY
        )

        val pdfRenderer = PdfRenderer(fileDescriptor)
        var bitMapList = ArrayList<Bitmap>()
        val screenSizes = getDisplayMetrics(this)

        // Covers page indexes 0 to pageCount-1, and a PDF with no pages yields an empty list.
        for (i in 0..pdfRenderer.pageCount - 1) {
            val page = pdfRenderer.openPage(i)

            // Every page gets a bitmap the full window size whatever its own shape. At 1080x2000
            // with ARGB_8888, that is 4 bytes per pixel, or 8,640,000 bytes per page.
            val bitmap = Bitmap.createBitmap(
                screenSizes.first,
                screenSizes.second,
                Bitmap.Config.ARGB_8888
            )

            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

            bitMapList.add(bitmap)
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next is opened.
            page.close()
        }

        // The renderer is closed before the temp file backing it is deleted.
        pdfRenderer.close()
        tempFile.delete()

        val recyclerView = findViewById<RecyclerView>(R.id.pdf_recycle_view)
        recyclerView.setHasFixedSize(true)

        recyclerView.adapter = PDFAdapter(bitMapList)
    }

    /**
     * On API 30 and up, the window bounds minus the system bar insets are used. For example,
     * 1080x2400 bounds with top 80 and bottom 140 give 1080x2180. Older versions read the display
     * metrics.
     */
    private fun getDisplayMetrics(context: Context): Pair<Int, Int> {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics
            val windowInsets =
                windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            val insets = windowInsets.left + windowInsets.right
            val widthPx = windowMetrics.bounds.width() - insets

            val heightPx = windowMetrics.bounds.height() - windowInsets.top - windowInsets.bottom

            metrics.widthPixels = widthPx
            metrics.heightPixels = heightPx
        } else {
            wm.defaultDisplay.getMetrics(metrics)
        }

        return Pair(metrics.widthPixels, metrics.heightPixels)
    }
}
