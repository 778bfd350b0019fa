/*
 * Reply to a third-party registration. It has the same keys as SigninResponse plus email. Here
 * autorefill is a mutable JvmField var, while SigninResponse exposes the same key as a read-only
 * autoRefill property. msg and zipcode are vals that Gson fills through reflection.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class ThirdPartyRegisterResponse {
    @JvmField
    @SerializedName("card_balance")
    var cardBalance: String? = null

    @JvmField
    @SerializedName("account_balance")
    var accountBalance: String? = null

    @JvmField
    @SerializedName("account_referred")
    var accountReferred: String? = null

    @JvmField
    @SerializedName("account_number")
    var accountNo: String? = null

    @JvmField
    @SerializedName("bonus")
    var bonus: String? = null

    @JvmField
    @SerializedName("referring")
    var referring: String? = null

    @JvmField
    @SerializedName("referred")
    var referred: String? = null

    @JvmField
    @SerializedName("autorefill")
    var autorefill: String? = null


    @SerializedName("message")
    val msg: String? = null


    @SerializedName("zipcode")
    val zipcode: String? = null

    @JvmField
    @SerializedName("token")
    var token: String? = null

    @JvmField
    @SerializedName("card_number")
    var cardNo: String? = null


    @JvmField
    @SerializedName("phone")
    var phone: String? = null

    /**
     * email appears only in this reply; SigninResponse has no email field.
     */
    @JvmField
    @SerializedName("email")
    var email: String? = null

    @JvmField
    @SerializedName("user_id")
    var userId: String? = null

    @JvmField
    @SerializedName("user_level")
    var userLevel: String? = null
}
