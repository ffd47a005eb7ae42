/*
 * Hosts the postal code search and the way to go on without one; the presenter decides and calls
 * back through the view methods here. On create it wires the masked field, the search button and
 * the no-postal-code link, then asks the presenter to check for a default postal code. A search
 * passes the text with the mask removed; its result opens the detail screen or the others screen,
 * each with the range as JSON under RANGE_POSTAL_CODE. Going on without a postal code reads the
 * manager's default and leaves the decision to the presenter.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected.DetailPostalCodeActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelButton

/**
 * The client tells the postal code, which chooses the store that serves the app; or, when the
 * store configures a default one, browses with it without telling any. Opened by the start while
 * no store is chosen, and again from a postal code's screen to choose another (CHOOSE_ANOTHER_STORE).
 */
class SellerWhiteLabelActivity : MibevelBaseActivity(), SellerWhiteLabelContract.View {

    private val presenter = SellerWhiteLabelPresenter(this)
    private val manager = SellerWhiteLabelManager.getInstance()

    /**
     * Lazy, so findViewById runs only after setContentView in onCreate.
     */
    private val postalCode by lazy { findViewById<EditText>(R.id.seller_whitelabel_postal_code) }
    private val noPostalCode by lazy { findViewById<TextView>(R.id.seller_whitelabel_no_postal_code) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_whitelabel)
        // Up navigation shows only when opened to choose another store.
        setDisplayHomeAsUpEnabled(intent.getBooleanExtra(CHOOSE_ANOTHER_STORE, false))

        postalCode.addTextChangedListener(Mask.create(getString(R.string.mask_postal_code), postalCode))
        findViewById<MibevelButton>(R.id.seller_whitelabel_search).setOnClickListener {
            presenter.checkPostalCode(Mask.unmask(postalCode.text.toString()))
        }
        // The link asks with canDeleteCart false; only a confirmed dialog repeats it with true.
        noPostalCode.setOnClickListener { navigateWithoutPostalCode(false) }

        // Called last, after the listeners are set, since the presenter answers through the view
        // methods below.
        presenter.checkDefaultPostalCode()
    }

    private fun navigateWithoutPostalCode(canDeleteCart: Boolean) {
        val default = manager.returnDefaultPostalCode()
        // With no default, the presenter gets an empty postal code and false for buying without
        // one.
        presenter.navigateWithoutPostalCode(default?.defaultStorePostalCode.orEmpty(), default?.canBuyWithoutZip == true, canDeleteCart)
    }

    override fun showError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    override fun goHome() {
        RedirectController.redirect(this, ModuleName.HOME)
        // Finishes so back from home does not return here.
        finish()
    }

    /**
     * The cart has items, which a change of store loses: the client confirms first.
     */
    override fun askForChangePostalCode(canBuyWithoutPostalCode: Boolean) {
        MibevelDialog(this, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.seller_whitelabel_dialog_change_postal_code_warning_title)
            setDescription(R.string.seller_whitelabel_dialog_change_postal_code_warning_description)
            setOkText(R.string.seller_whitelabel_dialog_change_postal_code_warning_ok)
            setCancelText(R.string.seller_whitelabel_dialog_change_postal_code_warning_cancel)
            setOnCancelClickListener { dismiss() }
            setOnOkClickListener {
                dismiss()
                // Confirmation repeats the same path, now with canDeleteCart set to true.
                navigateWithoutPostalCode(true)
            }
        }.show()
    }

    override fun showNoPostalCode() = noPostalCode.visible()

    override fun hideNoPostalCode() = noPostalCode.gone()

    override fun goToSelectedPostalCode(rangePostalCodeSwlModel: RangePostalCodeSwlModel) {
        startActivity(Intent(this, DetailPostalCodeActivity::class.java).putJsonExtra(RANGE_POSTAL_CODE, rangePostalCodeSwlModel))
    }

    override fun goToOthersPostalCode(rangePostalCodeSwlModel: RangePostalCodeSwlModel) {
        startActivity(Intent(this, OthersPostalCodeActivity::class.java).putJsonExtra(RANGE_POSTAL_CODE, rangePostalCodeSwlModel))
    }

    companion object {
        const val RANGE_POSTAL_CODE = "RANGE_POSTAL_CODE"
        const val CHOOSE_ANOTHER_STORE = "CHOOSE_ANOTHER_STORE"
    }
}
