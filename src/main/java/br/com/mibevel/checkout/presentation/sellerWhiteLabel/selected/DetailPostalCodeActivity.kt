/*
 * Shows the outcome of a seller white-label postal code check and lets the user go on with it or
 * choose another. onCreate parses a RangePostalCodeSwlModel from a JSON intent extra and fills the
 * address views, hiding empty ones. It then sets titles and labels from the response's
 * codeDescription. The two clickable views swap roles depending on whether that code is VALID,
 * routing to the presenter or to the store chooser. The presenter is built with this activity, and
 * the View overrides below are the navigation, error and dialog actions the contract exposes. The
 * parsed model is set once in onCreate and read later by the click listeners and the dialog.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel.Companion.ResponsePostalCode.INVALIDPOSTALCODE
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel.Companion.ResponsePostalCode.NOTAVAILABLEPOSTALCODE
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

class DetailPostalCodeActivity : MibevelBaseActivity(), DetailPostalCodeContract.View {

    /**
     * Each view is looked up lazily on first access, so none may be touched before setContentView
     * runs in onCreate.
     */
    private val tv_seller_whitelabel_title by lazy { findViewById<TextView>(R.id.tv_seller_whitelabel_title) }
    private val tv_seller_whitelabel_title_split by lazy { findViewById<TextView>(R.id.tv_seller_whitelabel_title_split) }
    private val tv_seller_whitelabel_adress_sucess_street by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_street) }
    private val tv_seller_whitelabel_adress_sucess_neighbourhood by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_neighbourhood) }
    private val tv_seller_whitelabel_adress_sucess_city by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_city) }
    private val tv_seller_whitelabel_adress_sucess_postal_code by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_postal_code) }
    private val tv_seller_whitelabel_other by lazy { findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_other) }
    private val btn_seller_whitelabel_start by lazy { findViewById<MibevelButton>(R.id.btn_seller_whitelabel_start) }

    /**
     * Created with the activity itself as its View, at construction time and before onCreate.
     */
    private val presenter = DetailPostalCodePresenter(this)

    /**
     * Null when the extra is absent or cannot be parsed; every read uses safe calls, so a null
     * model shows no address and gets the non-VALID labels.
     */
    private var rangePostalCodeSwlModel: RangePostalCodeSwlModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_code_postal_seller_whitelabel)
        setDisplayHomeAsUpEnabled(true)

        // Any exception thrown while parsing is caught and leaves the model null instead of
        // crashing the screen.
        rangePostalCodeSwlModel = try {
            val gson = Gson()
            val mIntent = intent
            gson.fromJson<RangePostalCodeSwlModel>(mIntent.getStringExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE) ?: "", RangePostalCodeSwlModel::class.java)
        } catch (ex: Exception) {
            null
        }

        // Read once here and captured by the click listeners below; a null model gives null, which
        // counts as not VALID everywhere below.
        val codeDescription = rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription

        // Each address line is hidden when its field is null or empty, and otherwise shows the raw
        // value.
        tv_seller_whitelabel_adress_sucess_street.apply {
            if (rangePostalCodeSwlModel?.street.isNullOrEmpty()) {
                gone()
            } else {
                text = rangePostalCodeSwlModel?.street
            }
        }

        tv_seller_whitelabel_adress_sucess_neighbourhood.apply {
            if (rangePostalCodeSwlModel?.neighbourhood.isNullOrEmpty()) {
                gone()
            } else {
                text = rangePostalCodeSwlModel?.neighbourhood
            }
        }

        tv_seller_whitelabel_adress_sucess_city.apply {
            if (rangePostalCodeSwlModel?.city.isNullOrEmpty()) {
                gone()
            } else {
                text = rangePostalCodeSwlModel?.city
            }
        }

        tv_seller_whitelabel_adress_sucess_postal_code.apply {
            if (rangePostalCodeSwlModel?.postalCode.isNullOrEmpty()) {
                gone()
            } else {
                // The postal code is masked with the #####-### pattern and inserted into a
                // formatted string resource.
                text = getContext().getString(R.string.seller_whitelabel_detail_adress_postal_code_text, Mask.apply("#####-###", rangePostalCodeSwlModel?.postalCode ?: ""))
            }
        }

        // Only these two codes replace the title and reveal the second title line; for example a
        // null codeDescription keeps the layout's title but still gets the non-VALID texts below.
        if (rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription == NOTAVAILABLEPOSTALCODE || rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription == INVALIDPOSTALCODE) {
            tv_seller_whitelabel_title.apply {
                text = getContext().getString(R.string.seller_whitelabel_detail_adress_main_text_no_available)
            }

            tv_seller_whitelabel_title_split.apply {
                visible()
                text = getContext().getString(R.string.seller_whitelabel_detail_adress_main_text_no_available_part2)
            }
        }

        tv_seller_whitelabel_other.apply {
            // With a valid postal code the layout's own text is kept
            if (codeDescription != VALID) {
                text = getContext().getString(R.string.seller_whitelabel_no_postal_code)
            }
            // VALID asks the presenter to check another code; any other value navigates with the
            // store already held by SellerWhiteLabelManager and a final flag of true.
            setOnClickListener {
                if (codeDescription == VALID) {
                    presenter.checkAnotherPostalCode()
                } else {
                    // A missing model or postal code passes an empty string.
                    presenter.startNavigate(rangePostalCodeSwlModel?.postalCode
                            ?: "", SellerWhiteLabelManager.getInstance().sellerWhiteLabelStore,
                            SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel(), true)
                }
            }
        }

        // Roles are the reverse of the view above: VALID continues with this range's store,
        // anything else opens the chooser.
        btn_seller_whitelabel_start.apply {
            if (codeDescription != VALID) {
                text = getContext().getString(R.string.seller_whitelabel_other_postal_code)
            }
            setOnClickListener {
                if (codeDescription == VALID) {
                    // The first entry of storeList is taken as the store; a null list passes a
                    // null store.
                    presenter.startNavigate(rangePostalCodeSwlModel?.postalCode
                            ?: "", rangePostalCodeSwlModel?.storeList?.get(0), SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel(), false)
                } else {
                    goToChooseSwl()
                }
            }
        }
    }

    /**
     * The chooser is opened with CHOOSE_ANOTHER_STORE set to true, and this activity is left on
     * the back stack.
     */
    override fun goToChooseSwl() {
        startActivity(Intent(getContext(), SellerWhiteLabelActivity::class.java).apply {
            putExtra("CHOOSE_ANOTHER_STORE", true)
        })
    }

    override fun goToHome() {
        startActivity(Intent(getContext(), HomeActivity::class.java))
    }

    /**
     * The error text is inserted into a formatted string resource and shown as a long toast.
     */
    override fun showError(error: String) {
        Toast.makeText(getContext(), getContext().getString(R.string.seller_whitelabel_error_set_postal_code, error), Toast.LENGTH_LONG).show()
    }

    /**
     * Cancel only dismisses; OK dismisses and then navigates with the first store and a check flag
     * forced to false, unlike the button path, which passes the manager's
     * isCheckSellerWhiteLabel().
     */
    override fun askForChangePostalCode() {
        MibevelDialog(getContext(), MibevelDialog.Type.ERROR).apply {
            setTitle(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_title))
            setDescription(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_description))
            setOkText(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_ok))
            setCancelText(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_cancel))
            setOnCancelClickListener { dismiss() }
            setOnOkClickListener {
                dismiss()
                presenter.startNavigate(rangePostalCodeSwlModel?.postalCode
                        ?: "", rangePostalCodeSwlModel?.storeList?.get(0), false, false)
            }
        }.show()
    }
}
