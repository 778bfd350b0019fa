/*
 * Keeps referral data, the Google Pay flag and the machine entry type in MMKV's default instance,
 * each under a fixed key. String values go through save, which stores null as "", and through get,
 * which returns the default only when the key was never written. So after a null is saved, the
 * getters return "". For getFirstOpenLink that means "" rather than its "0" default.
 */
package com.sytavo.cscswlaundry.utils;

import com.tencent.mmkv.MMKV;

/**
 * Referral, Google Pay and machine-entry values kept in MMKV.
 */
public class MMKVUtils {

    private static void save(String key, String value) {
        MMKV.defaultMMKV().encode(key, value == null ? "" : value);
    }

    private static String get(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    public static void saveReferringUid(String uid) {
        save("referring_uid", uid);
    }

    public static String getReferringUid() {
        return get("referring_uid", "");
    }

    /** A copy for analytics that stays when the home screen clears the referral. */
    public static void saveReferringUidSegment(String uid) {
        save("referring_uid_segment", uid);
    }

    /**
     * Package-private, like getReferringLinkSegment; only code in this package reads the analytics
     * copies.
     */
    static String getReferringUidSegment() {
        return get("referring_uid_segment", "");
    }

    public static void saveReferringLink(String link) {
        save("referring_link", link);
    }

    public static String getReferringLink() {
        return get("referring_link", "");
    }

    public static void saveReferringLinkSegment(String link) {
        save("referring_link_segment", link);
    }

    static String getReferringLinkSegment() {
        return get("referring_link_segment", "");
    }

    /** "1" once a referral link has opened the app, "0" before. */
    public static void saveFirstOpenLink(String opened) {
        save("first_open_link", opened);
    }

    public static String getFirstOpenLink() {
        return get("first_open_link", "0");
    }

    public static void saveGooglePayStatus(boolean available) {
        MMKV.defaultMMKV().encode("google_pay_status", available);
    }

    /**
     * False until saveGooglePayStatus has been called at least once.
     */
    public static boolean getGooglePayStatus() {
        return MMKV.defaultMMKV().decodeBool("google_pay_status", false);
    }

    /** "qr" or "manual". */
    public static void saveMachineEntryType(String type) {
        save("machine_entry_type", type);
    }

    public static String getMachineEntryType() {
        // "" until an entry type has been saved.
        return get("machine_entry_type", "");
    }
}
