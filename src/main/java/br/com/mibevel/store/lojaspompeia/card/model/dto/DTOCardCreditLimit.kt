/*
 * Gson maps the credit limit figures here, and absent keys leave each amount at zero; nothing
 * checks that available equals limit minus used.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOCardCreditLimit(

    @SerializedName("Limit")
    var limit: Float = 0.toFloat(),

    @SerializedName("Used")
    var used: Float = 0.toFloat(),

    @SerializedName("Available")
    var available: Float = 0.toFloat()
)
