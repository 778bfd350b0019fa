/*
 * Carries a status and a TransactionHistory list from JSON; a missing list stays null, not empty.
 */
package com.sytavo.cscswlaundry.responseModels

import com.sytavo.cscswlaundry.models.TransactionHistory
import com.google.gson.annotations.SerializedName

class TransactionResponse {

    @SerializedName("status")
    val status: String? = null

    @SerializedName("transactions")
    val transactions: List<TransactionHistory>? = null
}
