/*
 * Groups Attachment entries into a single list inside one holder object.
 */
package br.com.mibevel.provider.model

data class Attachments(
    val attachments: List<Attachment>
)
