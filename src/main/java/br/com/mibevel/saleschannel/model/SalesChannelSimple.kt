/*
 * Holds a sales channel's name, icon and address, each defaulting to empty.
 */
package br.com.mibevel.saleschannel.model

data class SalesChannelSimple(
    var name: String = "",
    var icon: String = "",
    var address: String = "")
