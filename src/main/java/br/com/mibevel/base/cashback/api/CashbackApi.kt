/*
 * Declares the Retrofit endpoints for the cart cashback service. Two GET calls read a user's
 * wallet and soon-to-expire cashback by external id, and one POST asks how much balance a payment
 * could use. Every call is suspend, so it must run in a coroutine.
 */
package br.com.mibevel.base.cashback.api

import br.com.mibevel.base.cashback.api.request.SimulatePaymentRequest
import br.com.mibevel.base.cashback.api.response.DigitalWalletResponse
import br.com.mibevel.base.cashback.api.response.ExpireInDaysResponse
import br.com.mibevel.base.cashback.api.response.SimulatePaymentResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Returns Response wrappers, so callers read the HTTP status and body themselves instead of
 * getting an exception on non-2xx replies.
 */
interface CashbackApi {


    @GET("cart/cashback/digital-wallet")
    suspend fun getCashback(@Query("userExternalRefId") id: String): Response<DigitalWalletResponse>

    /**
     * The 30-day window is fixed in the path, so callers cannot pass another number of days.
     */
    @GET("cart/cashback/expire-in-30-days")
    suspend fun getExpireInDays(@Query("userExternalRefId") id: String): Response<ExpireInDaysResponse>

    @POST("cart/cashback/simulate-payment")
    suspend fun getSimulatePayment(@Body body: SimulatePaymentRequest): Response<SimulatePaymentResponse>


}
