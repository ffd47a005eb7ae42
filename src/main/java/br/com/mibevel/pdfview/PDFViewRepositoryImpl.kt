/*
 * Fetches a named PDF through the PDFClient and wraps all bytes of the response body in a PDFFile.
 */
package br.com.mibevel.pdfview

import br.com.mibevel.pdfview.api.PDFClient
import br.com.mibevel.pdfview.model.PDFFile

class PDFViewRepositoryImpl(private val service: PDFClient) : PDFViewRepository {

    override suspend fun fetchPDFFile(filename: String): PDFFile {
        return service.getPdf(filename = filename).bytes().let(::PDFFile)
    }
}
