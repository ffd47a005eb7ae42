/*
 * Holds the per-field masks and options that Gson reads from the localized mask configuration.
 */
package br.com.mibevel.utils.ui.fields.argentina

data class LocalizedFieldHelper (
    val document: String,
    val phoneNumber: String,
    val countryCallingCode: Int,
    val birthDate: Boolean,
    val postalCode: String,
    val corporateDocument: String,
    val stateRegistration: String
)
