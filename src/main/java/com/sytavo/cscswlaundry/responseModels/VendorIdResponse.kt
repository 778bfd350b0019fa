/*
 * Holds the single vendor_id value from JSON, null when the key is absent.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

class VendorIdResponse {
    @SerializedName("vendor_id")
    val vendorId: String? = null
}
