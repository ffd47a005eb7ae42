/*
 * Builds a PDFClient with Retrofit on a default OkHttpClient and a Gson converter; each create
 * call makes a new client.
 */
package br.com.mibevel.pdfview.api

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceClient : Service {

    /**
     * The getPdf path is resolved against baseUrl, and Retrofit rejects a base URL that does not
     * end in a slash.
     */
    override fun create(baseUrl: String): PDFClient = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(getOkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PDFClient::class.java)

    // Uses the platform's default certificate and hostname verification.
    private fun getOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder().build()
    }
}
