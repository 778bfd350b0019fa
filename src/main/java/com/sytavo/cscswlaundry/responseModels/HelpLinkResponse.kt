/*
 * Has no SerializedName, so Gson matches the JSON keys status and link_url by field name.
 */
package com.sytavo.cscswlaundry.responseModels

class HelpLinkResponse {
    var status = 0
    @JvmField
    var link_url: String? = null
}
