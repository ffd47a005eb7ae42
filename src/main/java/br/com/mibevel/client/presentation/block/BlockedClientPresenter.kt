/*
 * Drives the blocked-client screen. init keeps the client and sends a PIN without showing a
 * message, while the public requestCode resends it and shows the returned message. confirm adds a
 * client to the cart manager using only the typed PIN. Every request shows the loading dialog and
 * dismisses it in both the success and error callbacks.
 */
package br.com.mibevel.client.presentation.block

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.utils.ServiceObserver

class BlockedClientPresenter(val view: BlockedClientContract.View) : BlockedClientContract.Presenter {

    /**
     * Set by init; requestCode reads it, so a resend before init throws.
     */
    private lateinit var client: ClientData

    override fun init(client: ClientData) {
        this.client = client
        requestCode(false)
    }

    override fun requestCode() = requestCode(true)

    override fun confirm(code: String) {
        // Only the PIN is set on the body; on success the view closes the screen.
        val client = AddClient().apply { pin = code }

        view.showLoadingDialog()

        CartClientManager.instance.addClient(client, ServiceObserver.create<Cart>({
            view.dismissLoadingDialog()
            view.onConfirmCodeSuccess()
        }, {
            view.dismissLoadingDialog()
            view.showError(it)
        }))
    }

    private fun requestCode(showMessage: Boolean) {
        val body = LoginBody().apply {
            // Credentials come from the client given to init.
            token = client.token
            email = client.email
            password = client.password
        }

        view.showLoadingDialog()

        ClientService.instance.sendPin(body, ServiceObserver.create<String>({ message ->
            view.dismissLoadingDialog()
            if (showMessage) view.showCodeSentMessage(message)
        }, {
            view.dismissLoadingDialog()
            view.showError(it)
        }))
    }
}
