/*
 * Defines the contract for input-field helpers and a per-country factory that builds them. Callers
 * pick a Utils instance from the locale country, then ask it for a document, postal code or phone
 * helper that wraps their EditText. The shown Argentine helpers read their masks from
 * localizedMask, which parses a store configuration JSON on every access.
 */
package br.com.mibevel.utils.ui.fields

import android.widget.EditText
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.fields.argentina.FieldHelperUtilsArgentina
import br.com.mibevel.utils.ui.fields.argentina.LocalizedFieldHelper
import br.com.mibevel.utils.ui.fields.brazil.FieldHelperUtilsBrazil
import br.com.mibevel.utils.ui.fields.chile.FieldHelperUtilsChile
import br.com.mibevel.utils.ui.fields.equador.FieldHelperUtilsEquador
import br.com.mibevel.utils.ui.fields.mexico.FieldHelperUtilsMexico
import br.com.mibevel.utils.ui.helper.LocaleHelper
import com.google.gson.Gson
import java.util.Locale

abstract class FieldHelper {

    abstract val editText: EditText

    open var isRequired: Boolean = false
    open var hideRequiredMark: Boolean = false
    abstract var rawValue: String?

    abstract fun isValid(last: Boolean): Boolean
    abstract fun setHint(hint: String?)
    abstract fun setOnCompleteListener(callback: (() -> Unit)?)

    abstract class Utils {

        companion object {
            @JvmStatic
            @JvmOverloads
            fun getInstance(locale: Locale = LocaleHelper.get()): Utils = when (locale.country) {
                "CL" -> FieldHelperUtilsChile.instance
                "MX" -> FieldHelperUtilsMexico.instance
                "EC" -> FieldHelperUtilsEquador.instance
                FieldHelperUtilsArgentina.COUNTRY -> FieldHelperUtilsArgentina.instance
                else -> FieldHelperUtilsBrazil.instance
            }

            @JvmStatic
            fun format(value: String, helper: (EditText) -> FieldHelper): String {
                // Formats a value outside any screen. A throwaway EditText on the application
                // context is wrapped, rawValue is set, and whatever text the helper then put in
                // the field is returned.
                return helper(EditText(MibevelApplication.getInstance())).apply { rawValue = value }.editText.text.toString()
            }

            /**
             * Nothing is cached: each read queries StoreConfig and runs Gson again, and a missing
             * entry yields a fixed default instance.
             */
            val localizedMask: LocalizedFieldHelper
                get() = StoreConfig
                    .getJson(ConfigurationEnum.localizedMask)
                    ?.let {
                        Gson().fromJson(it, LocalizedFieldHelper::class.java)
                    } ?: LocalizedFieldHelper(document = "", phoneNumber = "", postalCode = "", corporateDocument = "", stateRegistration = "", countryCallingCode = 0, birthDate = true)
        }

        abstract fun forDocument(document: EditText): FieldHelper
        abstract fun forPostalCode(code: EditText): FieldHelper
        abstract fun forPhone(phone: EditText): FieldHelper
    }
}
