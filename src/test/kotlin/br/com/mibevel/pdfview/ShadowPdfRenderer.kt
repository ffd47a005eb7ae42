/*
 * Replaces PdfRenderer and its Page under Robolectric. The constructor reads the whole descriptor
 * once to count pages, openPage builds a real Page through its non-public constructor, and the
 * Page shadow fills any bitmap it is given with white.
 */
package br.com.mibevel.pdfview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.FileInputStream

/**
 * Stands in for the device's PDF renderer (PdfRenderer), which cannot open a file under Robolectric:
 * it counts the file's pages from its page objects and renders each as a blank white page.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {

    @RealObject
    private lateinit var renderer: PdfRenderer
    private var pages = 0

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // Counts /Type /Page markers. The \b keeps /Type /Pages, the page tree, out of the count,
        // so a file with three pages and one tree gives 3.
        pages = Regex("/Type\\s*/Page\\b").findAll(text).count()
    }

    @Implementation
    protected fun getPageCount(): Int = pages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        // An index outside 0 until pages throws IllegalArgumentException, since the shadow has no
        // such page.
        require(index in 0 until pages)
        // Page's constructor is not public, so it is made accessible; the ShadowPage constructor
        // runs in place of the platform's.
        return PdfRenderer.Page::class.java.getDeclaredConstructor(PdfRenderer::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(renderer, index)
    }

    @Implementation
    protected fun close() = Unit

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) = Unit

        @Implementation
        protected fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) = bitmap.eraseColor(Color.WHITE)

        @Implementation
        protected fun close() = Unit
    }
}
