package br.com.mibevel.checkout.presentation.digitalsPayment

import android.app.Application
import android.content.Context
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order

/**
 * A digital payment (Pix, Ame, Addi, Webpay, PlaceToPay) of a placed order: its code or page, the
 * time left to pay, and its status, asked of the backend until it is final.
 */
interface DigitalsPaymentContract {

    interface View {
        fun getContext(): Context
        fun getRemainingTime(): Long
        fun getApp(): Application
        fun countDownTimer(fullTime: Long)
        fun setOrder(order: Order?)
        fun showOperationSucceeded(order: Order?)
        fun showOperationFailed()
        fun showAlertDialog()
        fun showOperationCode(pixCode: String?)
        fun setQrCode(qrCode: String?)
        fun showOperationError()
    }

    interface Presenter {
        val appPayload: AppPayLoad?
        val order: Order?
        fun init(appPayload: AppPayLoad?, timeRemaining: Long, order: Order?, type: Int)
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
    }

    interface SecondaryPresenter {
        fun init(appPayLoad: AppPayLoad?, timeRemaining: Long, order: Order?)
        fun getOrder(): Order?
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
    }
}
