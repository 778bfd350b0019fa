/*
 * Maps the JSON body of a third-party sign-in reply onto fields through Gson's @SerializedName
 * keys. Every field is a nullable String, so any key missing from the reply stays null and callers
 * must check before use.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class ThirdPartySigninResponse {
    @SerializedName("phone")
    val phone: String? = null

    @SerializedName("email")
    val email: String? = null

    @SerializedName("token")
    val token: String? = null

    /**
     * Balances arrive as strings, so arithmetic on them needs parsing first, and a non-numeric
     * value fails at that point rather than here.
     */
    @SerializedName("account_balance")
    val accountBalance: String? = null

    @SerializedName("card_balance")
    val cardBalance: String? = null

    @SerializedName("account_number")
    val accountNo: String? = null

    @SerializedName("card_number")
    val cardNo:String? = null

    @SerializedName("zipcode")
    val zipcode: String? = null

    @SerializedName("message")
    val msg:String? = null

    @SerializedName("user_level")
    val userLevel:String? = null

    @SerializedName("autorefill")
    val autorefill:String? = null

    @SerializedName("user_id")
    val userId:String? = null

    @SerializedName("apple_email")
    val apple_email:String? = null

    @SerializedName("bonus")
    val bonus:String? = null

    @SerializedName("referring")
    val referring:String? = null

    @SerializedName("referred")
    val referred:String? = null

    @SerializedName("account_referred")
    val accountReferred:String? = null
}
