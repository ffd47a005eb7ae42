/*
 * Shows one MibevelError, or a list of them, as a toast.
 */
package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

interface MibevelToastInterface {
    fun showToast(error: MibevelError)
    fun showToast(messages: List<MibevelError>)
}
