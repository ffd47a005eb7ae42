package br.com.mibevel.controller.interfaces

import android.content.Context

/**
 * A module's actions and the objects it builds for other modules, asked by name.
 */
interface ControllerInterface {
    fun hasAction(action: String): Boolean
    fun createObject(action: String, data: Any?): Any?
    fun callAction(action: String, context: Context, data: Any?): Boolean
}
