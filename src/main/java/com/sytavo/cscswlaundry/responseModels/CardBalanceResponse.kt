/*
 * Card balance reply. The fields are val, but Gson sets them through reflection, so they hold the
 * parsed values despite their null initializers.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class CardBalanceResponse {
    @SerializedName("status")
    val status: String? = null

    @SerializedName("card_number")
    val card_number:String? = null

    @SerializedName("card_balance")
    val card_balance:String? = null
}
