/*
 * Fills the checkout profile step from the cart and keeps it in step with the server. init reloads
 * the cart through the auto-client helper; a new e-mail adds that client to the cart and remembers
 * the address in shared preferences; next sends the form data and moves to the next step. Each
 * request shows the loading dialog and goes through one observer that dismisses it and then runs
 * the success step or shows the error.
 */
package br.com.mibevel.checkout.presentation.profile

import android.util.Patterns
import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartAutoClientHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils

/**
 * The client of the cart: the logged client, or a client known by e-mail. An e-mail of a
 * registered client who has not logged in asks for the login, as the cart may not show or change
 * that client's data.
 */
class CheckoutProfilePresenter(private val view: CheckoutProfileContract.View) : CheckoutProfileContract.Presenter {

    /**
     * Looked up on each use rather than held by the presenter.
     */
    private val preferences get() = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

    override fun init() {
        // Without a cart in the repository there is nothing to fill, so the screen closes before
        // any request.
        if (CartRepository.instance.cart == null) {
            view.closeDueToUnexpectedState()
            return
        }
        view.showLoadingDialog()
        CartRepository.instance.forceGetCart(CartAutoClientHelper(callback = observer { show(it) }))
    }

    override fun changeEmail(email: String) {
        val typed = email.trim()
        when {
            typed.isEmpty() -> view.showRequiredEmailError()
            !Patterns.EMAIL_ADDRESS.matcher(typed).matches() -> view.showInvalidEmailError()
            // The cart's client already has this address, compared ignoring case, so no request is
            // made.
            typed.equals(CartRepository.instance.cart?.client?.email, ignoreCase = true) -> Unit
            else -> {
                view.showLoadingDialog()
                CartClientManager.instance.addClient(AddClient().apply { this.email = typed }, observer {
                    // Saved only after the server accepts the client; being a set, a repeated
                    // address is kept once.
                    preferences.edit().putStringSet(EMAILS, emails() + typed).apply()
                    show(it)
                })
            }
        }
    }

    override fun onNextClick(client: ClientData) {
        view.showLoadingDialog()
        CartClientManager.instance.setClientData(client, observer { view.goToNextStep() })
    }

    private fun show(cart: Cart) {
        val client = cart.client
        val logged = ClientUtils.get()
        view.setCompanyFieldsVisibility(StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile))
        // A client the cart may not edit shows only the login placeholder, and the rest of the
        // form is left as it was.
        val needsLogin = client != null && !cart.isCanEditData
        view.setLoginPlaceHolderVisibility(needsLogin)
        if (needsLogin) return
        view.showEmail(client?.email ?: logged?.email.orEmpty())
        // A logged client's e-mail is fixed; a guest can type another.
        view.setEmailEnabled(logged == null)
        // Suggestions are the addresses saved on this device, in sorted order.
        view.showEmailOptions(emails().sorted())
        view.setClientFieldsVisibility(client != null)
        view.setClientFieldsEnabled(true)
        view.showClientData(client)
        view.showCheckoutTerms(logged != null)
        view.updateCheckoutStep()
    }

    /**
     * An empty set when nothing has been saved yet.
     */
    private fun emails(): Set<String> = preferences.getStringSet(EMAILS, null).orEmpty()

    /**
     * One observer shape for all three requests, so the loading dialog is dismissed on either
     * outcome.
     */
    private fun observer(onSuccess: (Cart) -> Unit) = object : ServiceObserver<Cart>(Cart::class.java) {
        override fun onSuccess(result: Cart) {
            view.dismissLoadingDialog()
            onSuccess(result)
        }

        override fun onError(error: MibevelError) {
            view.dismissLoadingDialog()
            view.showError(error)
        }
    }

    companion object {
        private const val EMAILS = "CheckoutProfileEmails"
    }
}
