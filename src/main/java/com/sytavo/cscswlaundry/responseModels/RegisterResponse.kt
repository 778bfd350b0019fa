/*
 * Registration reply holding a status and message text, with the message exposed as msg.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class RegisterResponse {
    @SerializedName("status")
    val status: String? = null

    @SerializedName("message")
    val msg: String? = null
}
