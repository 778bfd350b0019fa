/*
 * Room status reply parsed by Gson, with separate washer and dryer lists and a status. JvmField
 * makes each one a plain public field for Java callers.
 */
package com.sytavo.cscswlaundry.responseModels

import com.sytavo.cscswlaundry.models.Dryer
import com.sytavo.cscswlaundry.models.Washer
import com.google.gson.annotations.SerializedName

class RoomStatusResponse {
    /**
     * The Kotlin name is wahsers, but the JSON key is washers; parsing depends only on the
     * SerializedName value.
     */
    @JvmField
    @SerializedName("washers")
    var wahsers: List<Washer>? = null

    @JvmField
    @SerializedName("dryers")
    var dryers: List<Dryer>? = null

    @JvmField
    @SerializedName("status")
    var status: String? = null


}
