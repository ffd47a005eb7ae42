/*
 * Deserializes a payment method by passing the raw JSON to a separate default Gson instance.
 */
package br.com.mibevel.provider.type_adapter

import br.com.mibevel.provider.model.PaymentMethod

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class PaymentMethodTypeAdapter : JsonDeserializer<PaymentMethod> {
	override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PaymentMethod {
		// A fresh Gson is used instead of the context, because calling the context for this same
		// type would invoke this adapter again and recurse.
		return Gson().fromJson(json, PaymentMethod::class.java).apply {
			brand = brand
		}
	}
}
