/*
 * Abstracts building a PDFClient for a given base URL.
 */
package br.com.mibevel.pdfview.api

interface Service {
    fun create(baseUrl: String): PDFClient
}
