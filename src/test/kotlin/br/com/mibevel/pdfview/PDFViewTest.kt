/*
 * Tests the PDF viewer with ShadowPdfRenderer standing in for the platform renderer, against a
 * backend started before each test and stopped after it. One test opens a catalogue from home and
 * expects three page images, each as wide as the window. The other redirects to a missing file and
 * expects an error dialog while the screen finishes.
 */
package br.com.mibevel.pdfview

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.album.openFromHome
import br.com.mibevel.openHome
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.rows
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class PDFViewTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /**
     * Sends the home screen's redirect to the PDF module with a URL under the backend's pdf path,
     * then launches the activity the home screen started.
     */
    private fun open(name: String): PDFViewActivity {
        val home = openHome()
        RedirectController.redirect(home, ModuleName.PDF_VIEW, backend.baseUrl + "pdf/" + name)
        return launch(home.awaitStarted())
    }

    @Test
    fun theMenuItemDownloadsThePdfAndShowsEachPageAcrossTheWindow() {
        val pdf = launch<PDFViewActivity>(openFromHome("Catálogo de verão"))
        val list = pdf.findViewById<RecyclerView>(R.id.pdf_recycle_view)
        val pages = awaitMain { list.adapter?.let { rows(list) } }
        assertEquals(3, pages.size)
        pages.forEach { page ->
            assertEquals(pdf.window.decorView.width, ((page as ImageView).drawable.intrinsicWidth))
        }
    }

    @Test
    fun aMissingPdfShowsAnErrorAndCloses() {
        val pdf = open("nao-existe.pdf")
        awaitMain { pdf.takeIf { it.isFinishing } }
        assertTrue("Ocorreu um erro inesperado. Tente novamente." in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
