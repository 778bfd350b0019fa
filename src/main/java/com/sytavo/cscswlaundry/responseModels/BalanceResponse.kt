/*
 * Account balance reply parsed by Gson. SerializedName ties each field to its JSON key, so Kotlin
 * names such as acntNumber can be renamed without breaking parsing. Keys missing from the reply
 * stay null.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class BalanceResponse {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("account_number")
    var acntNumber: String? = null

    @SerializedName("account_balance")
    var accountBalance: String? = null

    @SerializedName("bonus_balance")
    var bonusBalance: String? = null

   @SerializedName("credit_balance")
    var creditBalance: String? = null



}
