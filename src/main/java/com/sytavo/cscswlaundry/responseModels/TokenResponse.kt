/*
 * Holds a token and status from JSON; each stays null if absent.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class TokenResponse {
    @SerializedName("token")
    val token: String? = null

    @SerializedName("status")
    val status: String? = null
}
