/*
 * Suspending fetch of a PDF by file name, which may throw IOException.
 */
package br.com.mibevel.pdfview

import br.com.mibevel.pdfview.model.PDFFile

import java.io.IOException

interface PDFViewRepository {
    @Throws(IOException::class)
    suspend fun fetchPDFFile(filename: String): PDFFile
}
