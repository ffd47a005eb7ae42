/*
 * Carries one attachment as a name, a placeholder and its text.
 */
package br.com.mibevel.provider.model

data class Attachment(
    val name: String,
    val placeholder: String,
    val text: String
)
