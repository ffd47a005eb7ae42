package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class HomeController : RedirectSimpleController() {

    /**
     * An Intent param (the one the app was opened with) hands its extras and data on to the home.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (param is Intent) {
                putExtras(param)
                data = param.data
            }
        }
}
