/*
 * Auto-refill settings reply parsed by Gson: status, the auto_refill setting, the threshold and
 * the amount. All are kept as nullable strings and stay null when a key is missing.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class AutoRefillV2Response {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("auto_refill")
    var autoRefill: String? = null

    @SerializedName("auto_threshold")
    var autoThreshold: String? = null

    @SerializedName("auto_amount")
    var autoAmount: String? = null
}
