/*
 * Refund history reply: a status plus a list of RefundHistory entries. The list is null, not
 * empty, when the transactions key is missing.
 */
package com.sytavo.cscswlaundry.responseModels

import com.sytavo.cscswlaundry.models.RefundHistory
import com.google.gson.annotations.SerializedName

class RefundResponse {
    @SerializedName("status")
    val status: String? = null


    @SerializedName("transactions")
    val transactions: List<RefundHistory>? = null
}
