/*
 * Sign-in reply carrying card and account numbers, balances, bonus and referral values, the token,
 * phone and user identifiers. Most fields are JvmField vars, read and written as plain Java
 * fields. autoRefill, msg and zipcode are val properties, set only through Gson reflection and
 * read through getters.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class SigninResponse {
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

    /**
     * Reads the JSON key autorefill, written without an underscore.
     */
    @SerializedName("autorefill")
    val autoRefill: String? = null


    @SerializedName("message")
    val msg: String? = null


    @SerializedName("zipcode")
    val zipcode: String? = null

    /**
     * Session token returned by sign-in; it is null when the reply has no token key.
     */
    @JvmField
    @SerializedName("token")
    var token: String? = null

    @JvmField
    @SerializedName("card_number")
    var cardNo: String? = null


    @JvmField
    @SerializedName("phone")
    var phone: String? = null

    @JvmField
    @SerializedName("user_id")
    var userId: String? = null

    @JvmField
    @SerializedName("user_level")
    var userLevel: String? = null
}
