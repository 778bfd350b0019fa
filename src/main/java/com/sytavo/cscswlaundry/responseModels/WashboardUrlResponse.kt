/*
 * Holds washboard and value-code URLs with their ports as separate mutable strings; joining each
 * pair is left to callers, and missing keys stay null.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class WashboardUrlResponse {
    @SerializedName("washboard_url")
    var washboardUrl: String? = null

    @SerializedName("washboard_port")
    var washboardPort: String? = null

    @SerializedName("value_code_url")
    var valueCodeUrl: String? = null

    @SerializedName("value_code_port")
    var valueCodePort: String? = null

    @SerializedName("status")
    var status: String? = null
}
