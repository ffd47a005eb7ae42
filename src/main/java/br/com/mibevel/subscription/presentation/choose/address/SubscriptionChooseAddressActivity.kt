/*
 * Reuses the choose screen to pick a delivery address for a subscription received as JSON in the
 * intent, and adds a footer that opens address registration. The address presenter loads the
 * client's addresses. A successful return from registration makes it reload them before the user
 * saves.
 */
package br.com.mibevel.subscription.presentation.choose.address

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract
import com.google.gson.Gson

class SubscriptionChooseAddressActivity : SubscriptionChooseActivity(),
    SubscriptionChooseAddressContract.View {

    companion object {
        const val REQUEST_ADD_ADDRESS = 335
    }

    private val mPresenter: SubscriptionChooseAddressContract.Presenter =
        SubscriptionChooseAddressPresenter(this)
    /**
     * Points the base class's presenter at the same address presenter, so the inherited apply
     * click reaches it.
     */
    override var presenter: SubscriptionChooseContract.Presenter = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.label_choose_address_subscription)
        // If the extra is missing or cannot be parsed, subscription is null and the activity
        // finishes before any loading.
        val subscription = try {
            Gson().fromJson(
                intent.getStringExtra(SUBSCRIPTION_EXTRA) ?: "",
                DTOSubscriptionGroup::class.java
            )
        } catch (e: Exception) {
            null
        }
        if (subscription == null) {
            finish()
            return
        }
        title.setText(R.string.title_choose_subscription_address)
        applyButton.setText(R.string.button_save)
        insertAddAddressView()
        mPresenter.init(subscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for the add-address request are handled here and not passed to super, while any
        // other result is.
        if (requestCode == REQUEST_ADD_ADDRESS) {
            if (resultCode == RESULT_OK) {
                mPresenter.reload()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun close() {
        finish()
    }

    private fun insertAddAddressView() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.client_address_footer, container, false)
        container.addView(view)
        view.setOnClickListener { RedirectController.redirect(this, ModuleName.REGISTER_ADDRESS, REQUEST_ADD_ADDRESS) }
    }

}
