/*
 * Carries a status and the UsageHistory list read from the "usages" key; missing keys stay null.
 */
package com.sytavo.cscswlaundry.responseModels

import com.sytavo.cscswlaundry.models.UsageHistory
import com.google.gson.annotations.SerializedName

class UsageResponse {

    @SerializedName("status")
    val status: String? = null

    @SerializedName("usages")
    val usageHistories: List<UsageHistory>? = null
}
