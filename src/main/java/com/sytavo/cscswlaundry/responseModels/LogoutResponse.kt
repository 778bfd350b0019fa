/*
 * Logout reply that carries only the status string, which Gson reads from the status key.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class LogoutResponse {
    @SerializedName("status")
    val status: String? = null
}
