/*
 * Has no SerializedName, so Gson maps status and token by field name; status stays 0 if the key is
 * missing.
 */
package com.sytavo.cscswlaundry.responseModels

class JWTResponse {
    var status = 0
    @JvmField
    var token: String? = null
}
