/*
 * Implemented by whatever can display a MibevelError.
 */
package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

interface ErrorHandlerInterface {
    fun showError(error: MibevelError)
}
