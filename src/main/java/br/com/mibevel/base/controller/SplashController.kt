/*
 * Builds the intent that restarts the app from a startup screen inside a fresh task, and refuses
 * launches that ask for a result. param picks the screen and may carry a URI or an incoming Intent
 * to pass along.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import br.com.mibevel.base.FastInitializedScreen
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class SplashController : RedirectSimpleController() {

    /**
     * Any request to restart for a result throws at once.
     */
    override fun redirect(activity: Activity, code: Int, param: Any?) {
        throw RuntimeException("Can not restart App for result")
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {

        // Only Boolean true selects InitializedScreen; false, null, a Uri or any other value
        // starts FastInitializedScreen.
        val intent = if (param == true)
            Intent(context, InitializedScreen::class.java)
        else
            Intent(context, FastInitializedScreen::class.java)

        // Together these flags end the current task and make the chosen screen the root of a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (param is Uri) {
            intent.putExtra("ExtraOpenUri", param.toString())
        } else if(param is Intent) {
            // An Intent param switches the target to InitializedScreen, keeps the flags set above,
            // and copies its extras and data URI. A Uri param is passed instead as its string in
            // the ExtraOpenUri extra.
            intent.setClass(context, InitializedScreen::class.java)
            intent.putExtras(param)
            intent.data = param.data
        }

        return intent
    }
}
