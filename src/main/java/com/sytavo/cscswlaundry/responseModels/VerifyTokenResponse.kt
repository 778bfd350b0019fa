/*
 * Holds a token and status string parsed from JSON; both default to null.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class VerifyTokenResponse {

    @SerializedName("token")
    val token: String? = null

    @SerializedName("statue")
    val status: String? = null
}
