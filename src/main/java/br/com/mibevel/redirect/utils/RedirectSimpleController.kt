package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface
import io.reactivex.Observable

/**
 * A module that opens one screen: subclasses build its Intent from the redirect's param.
 */
abstract class RedirectSimpleController : RedirectInterface, ControllerInterface {

    abstract fun createRedirectIntent(context: Context, param: Any?): Intent

    override fun isEnabled(): Boolean = true

    override fun redirect(context: Context, param: Any?) {
        context.startActivity(createRedirectIntent(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    override fun hasAction(action: String): Boolean = false

    override fun createObject(action: String, data: Any?): Any? = null

    override fun callAction(action: String, context: Context, data: Any?): Boolean = false

    /**
     * What the module's menu badge counts; 0 shows none.
     */
    open fun getBadgeCount(): Int = 0

    /**
     * What tells the badge its count changed; null when none does.
     */
    open fun getBadgeObservable(): Observable<*>? = null
}
