/*
 * Copies each field of a getLocation reply into AppConfig's static fields, then stores them
 * through ConfigManager once every field is set.
 */
package com.sytavo.cscswlaundry.utils;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a getLocation reply as the current laundry location, in memory and in storage.
 */
public class LocationUtils {

    /**
     * location must not be null: the first getter would throw before anything changes. Every
     * listed field is overwritten, so values from an earlier location do not carry over.
     */
    public static void saveLocationInfo(LocationResponse location) {
        AppConfig.LOCATION_NAME = location.getLocationName();
        AppConfig.SITE_CODE = location.getSiteCode();
        AppConfig.DEVICE_TYPE = location.getDeviceType();
        AppConfig.ZIPCODE = location.getZipCode();
        AppConfig.MACHINE_METHOD = location.getMethod();
        AppConfig.LOCATION_ULN = location.getUln();
        AppConfig.BT_CAPABILITY = location.getBtCapability();
        AppConfig.MOBIL_CAPABILITY = location.getMobilCapability();
        AppConfig.SMS_Ability = location.getSmsAbility();
        AppConfig.BONUS_Ability = location.getBonusAbility();
        AppConfig.REFERAL_Ability = location.getReferalAbility();
        AppConfig.OFFLINE = location.getOffline();
        AppConfig.LOCATION_ID = location.getLocationId();
        AppConfig.FACEBOOK_ABILITY = location.getFacebookAbility();
        AppConfig.GOOGLE_ABILITY = location.getGoogleAbility();
        AppConfig.HIDE_REFUND = location.getHideRefund();
        AppConfig.IS_SUPPORT_TRANSACT = location.getTranscat();
        AppConfig.LAUNDRY_PORTAL_VERSION = location.laundryPortalVersion;
        // The room list is stored under the LOCATION_ID set above.
        List<LocationResponse.Room> rooms = location.rooms == null ? new ArrayList<>() : location.rooms;
        // A null rooms list is saved as an empty one. saveNoRooms then gets "empty" for zero rooms
        // and "" otherwise; for example, a reply with three rooms saves "".
        ConfigManager.saveRoomList(rooms);
        ConfigManager.saveNoRooms(rooms.isEmpty() ? "empty" : "");
        ConfigManager.saveLocationInfo();
    }
}
