/*
 * Location reply parsed by Gson. It holds the room list, a private nested location object with
 * site details and capability flags, the portal version and src. Callers read the location only
 * through the getters below.
 */
package com.sytavo.cscswlaundry.responseModels

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LocationResponse {
    @SerializedName("status")
    private val status: String? = null

    /**
     * JvmField exposes the list directly as a Java field. It is null, not empty, when the reply
     * has no rooms key.
     */
    @JvmField
    @SerializedName("rooms")
    var rooms: List<Room>? = null

    @SerializedName("location")
    private val location: Location? = null

    @JvmField
    @SerializedName("laundry_portal_version")
    var laundryPortalVersion: String? = null

    @SerializedName("src")
    val src: String? = null


    /**
     * Each getter below returns one field of location, or null if that key was absent inside
     * location. Every getter dereferences location with !!, so calling any of them on a reply
     * without a location key throws NullPointerException.
     */
    fun getLocationName(): String? {
        return location!!.locationName
    }

    fun getSiteCode(): String? {
        return location!!.siteCode
    }

    fun getDeviceType(): String? {
        return location!!.deviceType
    }

    fun getZipCode(): String? {
        return location!!.zipCode
    }

    /**
     * Returns the value of the machine_selection_method key.
     */
    fun getMethod(): String? {
        return location!!.selectionMethode
    }

    fun getUln(): String? {
        return location!!.uln
    }

    fun getBtCapability(): String? {
        return location!!.btCapability
    }

    fun getMobilCapability(): String? {
        return location!!.mobilCapability
    }

    fun getSmsAbility(): String? {
        return location!!.smsAbility
    }

    fun getBonusAbility(): String? {
        return location!!.bonusAbility
    }

    fun getReferalAbility(): String? {
        return location!!.referalAbility
    }

    fun getOffline(): String? {
        return location!!.offline
    }

    fun getLocationId(): String? {
        return location!!.locationId
    }

    fun getFacebookAbility(): String? {
        return location!!.facebookAbility
    }

    fun getGoogleAbility(): String? {
        return location!!.googleAbility
    }

    fun getHideRefund(): String? {
        return location!!.hideRefund
    }

    /**
     * Returns the value of the transact key.
     */
    fun getTranscat():String?{
        return location!!.transact
    }

    /**
     * Mirrors the location JSON object. The capability and ability flags are kept as raw strings
     * and are never converted to booleans here.
     */
    inner class Location {
        @SerializedName("location_name")
        var locationName: String? = null

        @SerializedName("sitecode")
        var siteCode: String? = null

        @SerializedName("device_type")
        var deviceType: String? = null

        @SerializedName("zipcode")
        var zipCode: String? = null

        @SerializedName("machine_selection_method")
        var selectionMethode: String? = null

        @SerializedName("uln")
        var uln: String? = null

        @SerializedName("bluetooth_capability")
        var btCapability: String? = null

        @SerializedName("mobile_compatibility")
        var mobilCapability: String? = null

        @SerializedName("sms_ability")
        var smsAbility: String? = null

        @SerializedName("bonus_ability")
        var bonusAbility: String? = null

        @SerializedName("referal_ability")
        var referalAbility: String? = null

        @SerializedName("offline")
        var offline: String? = null

        @SerializedName("location_id")
        var locationId: String? = null

        @SerializedName("facebook_ability")
        var facebookAbility: String? = null

        @SerializedName("google_ability")
        var googleAbility: String? = null

        @SerializedName("hide_refund")
        var hideRefund: String? = null

        @SerializedName("transact")
        var transact: String? = null
    }


    /**
     * Room entry holding two separate ids: roomId comes from the JSON key id, and roomIdTrue from
     * the key room_id.
     */
    inner class Room : Serializable {
        @JvmField
        @SerializedName("room_name")
        var roomName: String? = null


        @JvmField
        @SerializedName("id")
        var roomId: String? = null


        @JvmField
        @SerializedName("room_id")
        var roomIdTrue: String? = null


        /**
         * Prints all three fields, and a null prints as null. For example, a room named A with no
         * ids gives Room{roomName='A', roomId='null', roomIdTrue='null'}.
         */
        override fun toString(): String {
            return "Room{" +
                    "roomName='" + roomName + '\'' +
                    ", roomId='" + roomId + '\'' +
                    ", roomIdTrue='" + roomIdTrue + '\'' +
                    '}'
        }

    }
}
