package br.com.mibevel.clientpresenter

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError

interface ClientCallback {

    interface ClientReturn {
        fun returnSuccess(result: ClientData)
        fun returnError(error: MibevelError)
    }
}
