/*
 * Runs the screen for adding or editing a client delivery address. It picks one of two layouts by
 * locale: Spanish (Argentina) gets a province spinner and a neighborhood field. onCreate reads an
 * optional address JSON and flags from the intent, wires the save and postal-code listeners, then
 * calls the presenter's init. The presenter answers through the View callbacks below, filling
 * fields, finishing the screen or opening seller white label dialogs and redirects. On save every
 * field is validated, a new ClientAddress is built and handed to the presenter's checkSaveAddress,
 * with city and state fields remapped for the Argentine layout.
 */
package br.com.mibevel.client.presentation.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelSpinner
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.PlaceDetails
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.LocaleHelper

import com.google.gson.Gson

import java.util.Locale

/**
 * Declared open, with postalCode protected, so subclasses can extend the screen and reach the
 * postal code field.
 */
open class ClientAddressActivity : MibevelBaseActivity(), ClientAddressContract.View {

    /**
     * Created during construction with this activity as its view, before onCreate runs.
     */
    private var presenter: ClientAddressContract.Presenter = ClientAddressPresenter(this)

    private val receiver by lazy { findViewById<EditText>(R.id.client_address_receiver) }
    protected val postalCode: FieldHelper by lazy { FieldHelper.Utils.getInstance().forPostalCode(findViewById(R.id.client_address_postal_code)) }
    private val street by lazy { findViewById<EditText>(R.id.client_address_street) }
    private val number by lazy { findViewById<EditText>(R.id.client_address_street_number) }
    private val complement by lazy { findViewById<EditText>(R.id.client_address_complement) }
    private val city by lazy { findViewById<EditText>(R.id.client_address_city) }
    /**
     * Province, neighborhood and state are looked up as nullable, and every use goes through a
     * safe call, so a layout without these ids leaves them null.
     */
    private val province by lazy { findViewById<MibevelSpinner?>(R.id.client_address_province) }
    private val neighborhood by lazy { findViewById<EditText?>(R.id.client_address_neighborhood) }
    private val state by lazy { findViewById<EditText?>(R.id.client_address_state) }

    private var isUpdate: Boolean = false
    private var isFromCheckout: Boolean = false
    private var address: ClientAddress? = null

    //region Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout()
        // A missing extra becomes an empty string, which Gson turns into null, and any parse
        // exception also yields null, so address is null when none was passed.
        address = try {
            Gson().fromJson(intent.getStringExtra("ExtraClientAddress") ?: "", ClientAddress::class.java)
        } catch (e: Exception) {
            null
        }

        // Edit mode needs both the flag and a parsed address, so an edit request with unreadable
        // JSON falls back to adding a new address.
        isUpdate = intent.getBooleanExtra("ExtraEditAddress", false) && address != null
        isFromCheckout = intent.getBooleanExtra("ExtraIsFromCheckout", false)

        if (isUpdate)
            setTitle(R.string.title_edit_address)

        findViewById<View>(R.id.save_changes_button).setOnClickListener { onSaveClick() }

        postalCode.isRequired = true
        // Finishing the postal code starts a presenter lookup that may call fillFields.
        postalCode.setOnCompleteListener { onPostalCodeComplete() }

        // Called last, so the layout, title and listeners are all ready before the presenter calls
        // back.
        presenter.init(address, isFromCheckout)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The trash action appears only when editing an address outside checkout; returning true
        // still lets the menu show.
        if (!isUpdate || isFromCheckout)
            return true

        menu.add(R.string.confirm_remove_address_dialog_title).apply {
            setIcon(R.drawable.ic_trash)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                onRemoveAddressClick()
                true
            }
            tintNavigationIcon(this)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Initialized here and disposed in onPause, so each visible period gets its own setup and
        // a screen event.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_address))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        // Hides the keyboard tied to the toolbar so it does not stay open after the screen leaves
        // the foreground.
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    //endregion

    //region Presenter Callbacks

    override fun fillFields(address: ClientAddress) {
        // Postal code, street, neighborhood, city/province and state are always overwritten, while
        // receiver, number and complement are set only when empty, so text the user typed survives
        // a postal code lookup.
        postalCode.rawValue = address.postalCode
        street.setText(address.street)

        neighborhood?.setText(address.neighborhood)
        setCityAndProvince(address)
        state?.setText(address.state)

        if (receiver.text.isEmpty())
            receiver.setText(address.receiverName)

        if (number.text.isEmpty())
            number.setText(address.number)

        if (complement.text.isEmpty())
            complement.setText(address.complement)
    }

    /**
     * Left empty on this screen, as is showAddressSuggestion below.
     */
    override fun fillPlaceDetails(placeDetails: PlaceDetails) {}

    override fun showAddressSuggestion(result: AddressPredictions) {}

    override fun showAddressNotFound() {
        Toast.makeText(context, R.string.status_address_not_found, Toast.LENGTH_SHORT).show()
    }

    override fun onSaveSuccess() {
        // RESULT_OK tells the caller an address was saved; onRemoveSuccess only finishes without
        // setting a result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRemoveSuccess() {
        finish()
    }

    override fun showErrorSellerWhiteLabel() {
        Toast.makeText(
            context,
            context.getString(R.string.message_generic_error_try_again),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun emptySellerWhiteLabel() {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.seller_whitelabel_dialog_client_address_no_range_title)
            setDescription(R.string.seller_whitelabel_dialog_client_address_no_range_description)
            setOkText(R.string.seller_whitelabel_dialog_client_address_no_range_ok_text)
            setOnOkClickListener {
                this.dismiss()
                // Dismissing the no-range dialog also leaves the screen through the normal back
                // handling.
                this@ClientAddressActivity.onBackPressed()
            }
            show()
        }
    }

    override fun loseCartBySellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress) {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.seller_whitelabel_dialog_client_address_lose_cart_title)
            setDescription(R.string.seller_whitelabel_dialog_client_address_lose_cart_description)
            setOkText(R.string.seller_whitelabel_dialog_client_address_lose_cart_ok_text)
            setCancelText(R.string.seller_whitelabel_dialog_client_address_lose_cart_cancel_text)
            setOnOkClickListener {
                this.dismiss()
                // Accepting the lost cart hands the range type and address back to the presenter,
                // which picks the redirect.
                presenter.redirectOptionsSellerWhiteLabel(type, address)
            }
            setOnCancelClickListener{
                this.dismiss()
                this@ClientAddressActivity.onBackPressed()
            }
            show()
        }
    }

    override fun goHome(){
        // Passes this screen's intent along to the home redirect, then reports success and closes.
        RedirectController.redirect(context, ModuleName.HOME, intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun goOthersPostalCodeSwl(rangePostalCodeSwlModel: RangePostalCodeSwlModel?) {
        Intent(context, OthersPostalCodeActivity::class.java).apply {
            // The range model, possibly null, travels as a JSON extra under the seller white label
            // key.
            putJsonExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE, rangePostalCodeSwlModel)
            startActivity(this)
        }
    }

    //endregion

    //region Listeners

    private fun onRemoveAddressClick() {
        MibevelDialog(this, MibevelDialog.Type.INFORMATION).apply {
            setTitle(R.string.confirm_remove_address_dialog_title)
            setDescription(R.string.confirm_remove_address_dialog_description)
            setOkText(R.string.label_yes)
            setCancelText(R.string.label_no)
            setOnOkClickListener {
                dismiss()
                // The presenter removes the address only after the user confirms; cancel just
                // closes the dialog.
                presenter.removeAddress()
            }
            setOnCancelClickListener {
                dismiss()
            }
            show()
        }
    }

    private fun isValid(): Boolean {
        var isValid = true

        // isValid(true) is placed before && so it runs even after an earlier failure, and each
        // later check also runs, so every field gets validated in one pass.
        isValid = postalCode.isValid(true) && isValid
        isValid = street.validate({ it.isNotEmpty() }, isValid, R.string.error_street_not_informed)
        isValid = number.validate({ it.isNotEmpty() }, isValid, R.string.error_number_not_informed)
        // The neighborhood is required only for the Argentine locale.
        if (hasNeighborhood())
            isValid = neighborhood?.validate({ it.isNotEmpty() }, isValid, R.string.error_neighborhood_not_informed) ?: isValid
        isValid = city.validate({ it.isNotEmpty() }, isValid, R.string.error_city_not_informed)
        // When the layout has no state field, the elvis keeps the running result unchanged.
        isValid = state?.validate({ it.isNotEmpty() }, isValid, R.string.error_state_not_informed) ?: isValid
        // The spinner check does not take the previous result, so it is combined here
        isValid = (province?.validate(R.string.error_province_not_informed) ?: true) && isValid

        return isValid
    }

    private fun onSaveClick() {
        if (isValid())
            // Builds a fresh ClientAddress from the form instead of changing the parsed one.
            ClientAddress().let {
                it.postalCode = postalCode.rawValue
                it.street = street.text.toString()
                it.number = number.text.toString()
                it.complement = complement.text.toString()
                it.neighborhood = neighborhood?.text?.toString()
                // In the Argentine layout the province spinner text is saved as city and the city
                // field as state; elsewhere city and state map directly.
                it.city = getCityOrProvince()
                it.state = getStateOrCity()
                it.receiverName = receiver.text.toString()
                presenter.checkSaveAddress(it)
            }
    }

    private fun onPostalCodeComplete() {
        // A null raw postal code is passed as an empty string.
        presenter.autoCompletePostalCode(postalCode.rawValue ?: "", isFromCheckout)
    }

    //endregion

    //region Auxiliar Methods
    private fun hasNeighborhood() = LocaleHelper.get() == Locale("es", "AR")

    private fun setCityAndProvince(value: ClientAddress) {
        if(LocaleHelper.get() == Locale("es", "AR")){
            // For Argentina the model's city holds the province options and its state fills the
            // city field, mirroring the mapping used on save.
            setProvince(getCities(value.city.orEmpty()))
            city.setText(value.state)
        } else {
            city.setText(value.city)
        }
    }

    private fun getCityOrProvince() = if(LocaleHelper.get() == Locale("es", "AR")) province?.text.toString() else city.text.toString()

    private fun getStateOrCity() = if(LocaleHelper.get() == Locale("es", "AR")) city.text.toString() else state?.text.toString()

    private fun setProvince(provinces: List<String>) = province?.setList(provinces)

    // Cities arrive joined by "::"
    private fun getCities(value: String): List<String> {
        // For example "A::B" gives ["A", "B"], and an empty string gives a one-element list
        // holding "".
        return value.split("::")
    }

    private fun setupLayout() {
        // Runs first in onCreate, so every lazy view lookup resolves against the layout picked
        // here.
        if (LocaleHelper.get() == Locale("es", "AR")) {
            setContentView(R.layout.activity_client_address_arg)
        } else {
            setContentView(R.layout.activity_client_address)
        }
        // Starts with the add title; onCreate replaces it with the edit title when isUpdate is
        // true.
        setTitle(R.string.title_add_address)
        setDisplayHomeAsUpEnabled(true)
    }

    //endregion
}
