package br.com.mibevel.externalapis.interfaces

/**
 * Builds one external API's event sender, when the store enables that API.
 */
interface ExternalApisController {
    fun isEnabled(): Boolean
    fun requirePermissions(): List<String>
    fun create(): ExternalApisInterface
}
