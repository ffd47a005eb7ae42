/*
 * Receives the backend's ReturnMessage for EnvironmentService posts, or a MibevelError when the
 * request fails.
 */
package br.com.mibevel.environmentpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage

interface EnvironmentCallback {

    interface MessageReturn {
        fun returnSuccess(result: ReturnMessage)
        fun returnError(error: MibevelError)
    }
}
