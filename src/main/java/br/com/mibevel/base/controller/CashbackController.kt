/*
 * Redirect controller that opens CashbackActivity whatever param is given; @Keep stops code
 * shrinking from removing or renaming it.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.base.cashback.presenter.CashbackActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class CashbackController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, CashbackActivity::class.java)
}
