package br.com.mibevel.provider.model

/**
 * Store country codes, compared by name with StorePreferenceData.countryCode.
 */
enum class CountryCode {
    ARG,
    CHL,
    ECU
}
