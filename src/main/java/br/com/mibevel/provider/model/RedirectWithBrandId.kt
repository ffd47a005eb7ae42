package br.com.mibevel.provider.model

/**
 * Opens the search result filtered by a brand.
 */
data class RedirectWithBrandId(
    val name: String,
    val id: String,
    val title: String
)
