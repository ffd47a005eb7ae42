/*
 * Declares a Retrofit call that downloads pdf/{filename} as a raw response body.
 */
package br.com.mibevel.pdfview.api

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface PDFClient {
    @GET("pdf/{filename}")
    suspend fun getPdf(
        @Path("filename") filename: String
    ): ResponseBody
}
