/*
 * Edits or adds a client address through a street field with autocomplete. Typing in the street
 * field asks the presenter for predictions, which come back through showAddressSuggestion into
 * both the adapter and predicatios. Picking a suggestion reveals the detail fields and requests
 * place details, which fillPlaceDetails stores as coordinates, city, state and neighborhood. Save
 * combines those stored values with the typed fields and passes them to the presenter, whose
 * results return through the View callbacks below. Because the view fields are lazy, setupLayout
 * must set the content view before any of them is touched.
 */
package br.com.mibevel.client.presentation.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Toast

import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.PlaceDetails
import br.com.mibevel.provider.model.PredictionItem
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.KeyboardHelper

import com.google.gson.Gson

open class ClientAddressForeignActivity: MibevelBaseActivity(), ClientAddressContract.View {

    private var isUpdate: Boolean = false
    private var isFromCheckout: Boolean = false
    /**
     * Built with this activity at construction, but only used from onCreate onward, after the
     * layout exists.
     */
    private var presenter: ClientAddressContract.Presenter = ClientAddressPresenter(this)
    private var address: ClientAddress? = null
    /**
     * These lazy lookups resolve on first access, so nothing may read them before setupLayout has
     * set the content view; otherwise findViewById finds no view.
     */
    private val receiver by lazy { findViewById<EditText>(R.id.client_address_receiver) }
    private val street by lazy { findViewById<AutoCompleteTextView>(R.id.client_address_street) }
    private val number by lazy { findViewById<EditText>(R.id.client_address_street_number) }
    private val complement by lazy { findViewById<EditText>(R.id.client_address_complement) }
    /**
     * Starts empty and is refilled by showAddressSuggestion on each prediction result.
     */
    private val adapter: ArrayAdapter<String> by lazy {
        ArrayAdapter<String>(this,
                R.layout.street_item,
                ArrayList<String>())
    }
    /**
     * These four values have no input field of their own; fillFields or fillPlaceDetails sets
     * them, and onSaveClick copies them into the saved address.
     */
    private var geoCodes: List<String>? = null
    private var city: String? = null
    private var neighborhood: String? = null
    private var state: String? = null
    /**
     * Mirrors the adapter's items so that a chosen description can be mapped back to its PlaceId.
     */
    private val predicatios = mutableListOf<PredictionItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupLayout()

        //Get intents vars
        val intent = intent
        // A missing extra becomes an empty string, which Gson turns into null; malformed JSON
        // throws and is also mapped to null.
        address = try {
            Gson().fromJson<ClientAddress>(intent.getStringExtra("ExtraClientAddress") ?: "", ClientAddress::class.java)
        } catch (e: Exception) {
            null
        }

        // Edit mode needs both the flag and a parsed address, so a flag with an unreadable address
        // falls back to add mode.
        isUpdate = intent.getBooleanExtra("ExtraEditAddress", false) && address != null
        isFromCheckout = intent.getBooleanExtra("ExtraIsFromCheckout", false)

        //Set layout title depending the situation
        if (isUpdate) {
            setTitle(R.string.title_edit_address)
        }

        findViewById<View>(R.id.save_changes_button).setOnClickListener { onSaveClick() }

        // The detail fields stay hidden until fillFields runs or a suggestion is picked.
        setInfoVisible(false)
        presenter.init(address, isFromCheckout)

        street.setAdapter<ArrayAdapter<String>>(adapter)
        // With a threshold of 1, the dropdown can open after a single typed character.
        street.threshold = 1
        street.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every non-empty change sends a request, including text set in code by fillFields or
            // by choosing a suggestion.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()){
                    presenter.getPredictions(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // The clicked position is ignored; the field text, already replaced by the chosen
        // description, is matched against predicatios. With duplicate descriptions the first match
        // wins. With no match, the fields are shown but no details are requested, so the earlier
        // location values are kept.
        street.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            val itemsSelected = predicatios.firstOrNull { it.description == street.text.toString() }
            setInfoVisible(true)
            itemsSelected?.let { presenter.getPlaceDetails(it.PlaceId) }
        }

        street.setDropDownBackgroundResource(R.color.whiteColor)
    }

    private fun onRemoveAddressClick() {
        // Removal happens only on Yes; the presenter then reports back through onRemoveSuccess.
        val dialog = MibevelDialog(this, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.confirm_remove_address_dialog_title)
        dialog.setDescription(R.string.confirm_remove_address_dialog_description)
        dialog.setOkText(R.string.label_yes)
        dialog.setCancelText(R.string.label_no)

        dialog.setOnOkClickListener {
            dialog.dismiss()

            presenter.removeAddress()
        }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The trash action exists only when editing outside checkout; returning true still shows
        // the (possibly empty) menu.
        if (isUpdate && !isFromCheckout) {
            with(menu.add(R.string.confirm_remove_address_dialog_title)) {
                setIcon(R.drawable.ic_trash)
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    onRemoveAddressClick()
                    true
                }
                tintNavigationIcon(this)
            }
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // This is paired with dispose in onPause, so the external APIs are only active while the
        // screen is in front.
        ExternalApis.initialize(this)

        ExternalApis.sendScreen(this, getString(R.string.screen_name_address))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        KeyboardHelper.hide(context, toolbar)

        super.onPause()
    }

    /**
     * Street and location values are always overwritten, but receiver, number and complement are
     * filled only when empty, so text the user already typed survives a repeat call.
     */
    override fun fillFields(address: ClientAddress) {
        street.setText(address.street)
        geoCodes = address.geoCoordinates
        city = address.city
        neighborhood = address.neighborhood
        state = address.state
        setInfoVisible(true)

        if (receiver.text.isEmpty()) receiver.setText(address.receiverName)
        if (number.text.isEmpty()) number.setText(address.number)
        if (complement.text.isEmpty()) complement.setText(address.complement)
    }

    private fun setInfoVisible(setVisible: Boolean) {
        if (setVisible) {
            number.visible()
            receiver.visible()
            complement.visible()
        } else {
            number.gone()
            receiver.gone()
            complement.gone()
        }
    }

    override fun showAddressNotFound() {
        Toast.makeText(context, R.string.status_address_not_found, Toast.LENGTH_SHORT).show()
    }

    override fun onSaveSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRemoveSuccess() {
        finish()
    }

    override fun showErrorSellerWhiteLabel() {
        Toast.makeText(context, context.getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show()
    }

    override fun emptySellerWhiteLabel() {
        // The dialog has only an OK button, and it leaves the screen through onBackPressed.
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.seller_whitelabel_dialog_client_address_no_range_title)
        dialog.setDescription(R.string.seller_whitelabel_dialog_client_address_no_range_description)
        dialog.setOkText(R.string.seller_whitelabel_dialog_client_address_no_range_ok_text)

        dialog.setOnOkClickListener {
            dialog.dismiss()
            onBackPressed()
        }

        dialog.show()
    }

    override fun loseCartBySellerWhiteLabel(type: SellerWhiteLabelRepository.RangeTypes, address: ClientAddress) {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.seller_whitelabel_dialog_client_address_lose_cart_title)
        dialog.setDescription(R.string.seller_whitelabel_dialog_client_address_lose_cart_description)
        dialog.setOkText(R.string.seller_whitelabel_dialog_client_address_lose_cart_ok_text)
        dialog.setCancelText(R.string.seller_whitelabel_dialog_client_address_lose_cart_cancel_text)

        // Accepting hands the range type and address back to the presenter to choose the redirect;
        // cancelling goes back instead.
        dialog.setOnOkClickListener {
            dialog.dismiss()
            presenter.redirectOptionsSellerWhiteLabel(type, address)
        }

        dialog.setOnCancelClickListener {
            dialog.dismiss()
            onBackPressed()
        }

        dialog.show()
    }

    override fun goHome() {
        // Forwards this screen's own intent to the home redirect, marks the result OK and closes.
        RedirectController.redirect(context, ModuleName.HOME, intent)
        setResult(RESULT_OK)
        finish()
    }

    override fun goOthersPostalCodeSwl(rangePostalCodeSwlModel: RangePostalCodeSwlModel?) {
        val intent = Intent(context, OthersPostalCodeActivity::class.java).apply {
            // The range model is stored as a JSON extra and may be null.
            putJsonExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE, rangePostalCodeSwlModel)
        }

        startActivity(intent)
    }

    override fun fillPlaceDetails(placeDetails: PlaceDetails) {
        // Longitude comes first, then latitude: longitude -78.5 and latitude -0.2 give ["-78.5",
        // "-0.2"], both as strings.
        geoCodes = listOf(placeDetails.longitude.toString(),placeDetails.latitude.toString())
        city = placeDetails.city
        state = placeDetails.state
        neighborhood = placeDetails.neighborhood
    }

    override fun showAddressSuggestion(result: AddressPredictions) {
        adapter.clear()
        // Only the descriptions go into the adapter; the full items are kept in predicatios, in
        // the same order.
        adapter.addAll(result.predictions.map { it.description })
        adapter.notifyDataSetChanged()
        // Filtering again with the current text makes the dropdown show the new list right away.
        adapter.filter.filter(street.text, null)
        // Six or more predictions cap the dropdown at 500 pixels; five or fewer leave the height
        // as it was.
        if (result.predictions.size > 5) street.dropDownHeight = 500
        predicatios.clear()
        predicatios.addAll(result.predictions)
    }

    //region ### Save ###
    private fun onSaveClick() {
        // Nothing is built or sent unless both required fields pass.
        if (!isValid()) return

        // The location values come from the last fillFields or place-details result, not from
        // anything the user typed.
        val address = ClientAddress().apply {
            geoCoordinates = geoCodes
            street = this@ClientAddressForeignActivity.street.text.toString()
            number = this@ClientAddressForeignActivity.number.text.toString()
            complement = this@ClientAddressForeignActivity.complement.text.toString()
            neighborhood = this@ClientAddressForeignActivity.neighborhood
            city = this@ClientAddressForeignActivity.city
            state = this@ClientAddressForeignActivity.state
            receiverName = this@ClientAddressForeignActivity.receiver.text.toString()
            country = "ECU"
        }

        // The presenter replies through onSaveSuccess or through the seller white label callbacks
        // above.
        presenter.checkSaveAddress(address)
    }

    private fun isValid(): Boolean {
        // The number check's result is passed into the receiver check, whose return becomes the
        // overall result. Both fields are always checked, so both can show their errors together.
        val isValid = number.validate({numberValid -> numberValid.isNotEmpty()}, true, R.string.error_number_not_informed)
        return receiver.validate({receiverValid -> receiverValid.isNotEmpty()}, isValid, R.string.error_reciver_not_informed)
    }
    //endregion

    private fun setupLayout() {
        // This must run before any lazy view is read; in edit mode onCreate later replaces this
        // title.
        setContentView(R.layout.activity_client_foreign_adress)
        setTitle(R.string.title_add_address)
        setDisplayHomeAsUpEnabled(true)
    }
}
