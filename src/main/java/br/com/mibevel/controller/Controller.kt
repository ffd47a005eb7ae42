package br.com.mibevel.controller

import android.content.Context
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.RedirectController

/**
 * Reaches a module's controller by its name; a module that is not registered has none.
 */
object Controller {

    @JvmStatic
    fun getModuleInterface(module: ModuleName): ControllerInterface? = RedirectController.getController(module)

    @JvmStatic
    fun hasAction(module: ModuleName, action: String): Boolean = getModuleInterface(module)?.hasAction(action) ?: false

    @JvmStatic
    fun callAction(context: Context, module: ModuleName, action: String, param: Any?): Boolean =
        getModuleInterface(module)?.callAction(action, context, param) ?: false
}
