/*
 * Reads the JSON "Success" flag; an absent flag stays false.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class ReturnMessage {
    @SerializedName("Success")
    var success: Boolean = false
}
