/*
 * Pairs a cashback View with its Presenter: fetchLoadEssentials starts loading, and the presenter
 * answers through the View with formatted balance strings, a day count or an error.
 */
package br.com.mibevel.base.cashback.presenter

import br.com.mibevel.provider.model.MibevelError

interface CashbackContract {
    interface View {
        fun setTextsBalance(textBalanceAvailable: String)
        fun setTextsExpire(textValueExpire: String)
        fun setTextDays(text: Int)
        fun setTextPending(textValuePending: String)
        fun showToastError(error: MibevelError?)
    }

    interface Presenter {
        fun fetchLoadEssentials()
    }
}
