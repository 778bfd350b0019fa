/*
 * Stores the signed-in user's account, card, session and location settings. Most values are
 * mirrored in static AppConfig fields and written to one private SharedPreferences file. Room
 * lists, machine info and cycle status go to the default MMKV store instead. initConfigManager
 * must run before any method that touches the static prefs field, and initData then copies stored
 * values back into AppConfig, while most save methods set an AppConfig field and write it through
 * Utils, and removeUserInfo clears both. The user token and password are kept as "ENCRYPT-" plus
 * uppercase hex ciphertext from KeyStoreEntityUtils. Several keys append AppConfig.USER_ID or
 * AppConfig.LOCATION_ID, so those fields must hold the right values before such keys are read or
 * written.
 */
package com.sytavo.cscswlaundry.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sytavo.cscswlaundry.MyApplication;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.utils.KeyStoreEntityUtils;
import com.sytavo.cscswlaundry.utils.LogUtils;
import com.sytavo.cscswlaundry.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Every member is static, so the whole process shares one preference handle and one set of read
 * and write rules.
 */
public class ConfigManager {
    //公共变量控制 根据SharedPreferences 加载到内存中
    private static SharedPreferences prefs;

    /**
     * Opens the preference file only once; later calls keep the first instance. Until this runs,
     * prefs is null and the SharedPreferences-backed getters throw NullPointerException
     * (getUpdateTime excepted).
     */
    public static void initConfigManager() {
        if (ConfigManager.prefs == null) {
            ConfigManager.prefs = MyApplication.Companion.getAppContext().getSharedPreferences("com.ubix.kiosoft.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        }
    }


    /**
     * The value is logged before the check. Null or empty input leaves both AppConfig.SRC and the
     * stored "src" key unchanged.
     */
    public static void saveSrc(String hardwareSrc) {
        LogUtils.e("ConfigManager", "保存的src: " + hardwareSrc);

        if (!TextUtils.isEmpty(hardwareSrc)) {
            AppConfig.SRC = hardwareSrc;
            Utils.addDataToSharedPref(ConfigManager.prefs, "src", AppConfig.SRC);
        }
    }

    /**
     * Resets memory to AppConfig.HARDCODE_SRC and deletes the key, so getSRC also falls back to
     * that same default afterwards.
     */
    public static void removeSrc() {
        AppConfig.SRC = AppConfig.HARDCODE_SRC;
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "src");
    }

    /**
     * Reads storage rather than AppConfig.SRC. If nothing was saved, it returns
     * AppConfig.HARDCODE_SRC.
     */
    public static String getSRC() {
        return ConfigManager.prefs.getString("src", AppConfig.HARDCODE_SRC);
    }

    public static String getValueToken() {
        return ConfigManager.prefs.getString("value_token", "");
    }

    /**
     * Sets the in-memory field first and then persists it, the same two-step pattern most save
     * methods below follow.
     */
    public static void saveVendorId(String vendor) {
        AppConfig.VENDOR_ID = vendor;
        Utils.addDataToSharedPref(ConfigManager.prefs, "vendor_id", AppConfig.VENDOR_ID);
    }

    /**
     * Hex-encodes each byte as two uppercase digits under the given key. A negative byte is
     * formatted as its unsigned value, so {0x0A, (byte)0xFF} becomes "0AFF", which
     * hexStringToByteArray turns back into the same two bytes.
     */
    public static void saveEncryptIV(byte[] b, String sharedKey) {
        StringBuffer stringBuffer = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++) {
            stringBuffer.append(String.format("%02X", b[i]));
        }
        Utils.addDataToSharedPref(prefs, sharedKey, stringBuffer.toString().toUpperCase());
    }

    /**
     * Returns null, not an empty array, when "token_encrypt_iv" was never stored, so the decrypt
     * call then receives a null IV.
     */
    public static byte[] getUserTokenEncryptIV() {
        String encryptionIvText = ConfigManager.prefs.getString("token_encrypt_iv", "");

        if (TextUtils.isEmpty(encryptionIvText)) return null;

        return hexStringToByteArray(encryptionIvText);
    }

    /**
     * Turns each pair of hex digits into one byte, for example "0AFF" into {0x0A, (byte)0xFF}.
     * Null or empty input gives a zero-length array.
     */
    private static byte[] hexStringToByteArray(String s) {
        if (null != s && 0 != s.length()) {
            int i = 0;
            int len = s.length();
            // Odd-length input gets a leading zero so the last digits still pair up: "ABC" becomes
            // "0ABC", which gives {0x0A, (byte)0xBC}.
            if (len % 2 != 0) {
                s = "0" + s;
            }
            s = s.toUpperCase();
            len = s.length();
            byte[] data = new byte[len / 2];
            for (; i < len; i += 2) {
                // The high digit is shifted four bits left and the low digit added, so "FF" gives
                // 15*16+15 = 255. The byte cast keeps the low 8 bits, which stores it as -1.
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        }
        return new byte[0];
    }

    /**
     * Same as getUserTokenEncryptIV, but reads the IV stored under "encrypt_iv"; null when absent.
     */
    public static byte[] getAPIKeyEncryptIV() {
        String encryptionIvText = ConfigManager.prefs.getString("encrypt_iv", "");

        if (TextUtils.isEmpty(encryptionIvText)) return null;

        return hexStringToByteArray(encryptionIvText);
    }

    public static void saveNoRooms(String isNoRooms) {
        AppConfig.NO_ROOMS = isNoRooms;
        Utils.addDataToSharedPref(prefs, "no_rooms", AppConfig.NO_ROOMS);
    }

    public static void saveUuid(String uuid) {
        AppConfig.DEVICE_UUID = uuid;
        Utils.addDataToSharedPref(ConfigManager.prefs, "device_uuid", AppConfig.DEVICE_UUID);
    }

    /**
     * Takes no argument: it writes whatever AppConfig.WASHBOARD_KEY holds now, so the caller sets
     * that field first. initData reads the key back.
     */
    public static void saveWashboardConfig() {
        Utils.addDataToSharedPref(ConfigManager.prefs, "washboard_key", AppConfig.WASHBOARD_KEY);
    }

    public static void saveValueToken(String valueToken) {
        AppConfig.VALUE_TOKEN = valueToken;
        Utils.addDataToSharedPref(ConfigManager.prefs, "value_token", AppConfig.VALUE_TOKEN);
    }

    /**
     * The token list is kept as one string. removeTokenList clears it separately from
     * removeUserInfo.
     */
    public static void saveTokenList(String tokenList) {
        AppConfig.TOKEN_LIST = tokenList;
        Utils.addDataToSharedPref(ConfigManager.prefs, "token_list", AppConfig.TOKEN_LIST);
    }

    public static void saveCreditBalance(String balance) {
        AppConfig.CREDIT_BALANCE = balance;
        Utils.addDataToSharedPref(ConfigManager.prefs, "credit_balance", AppConfig.CREDIT_BALANCE);
    }

    public static void saveBonusBalance(String balance) {
        AppConfig.BONUS_BALANCE = balance;
        Utils.addDataToSharedPref(ConfigManager.prefs, "bonus_balance", AppConfig.BONUS_BALANCE);
    }

    /**
     * Both values go to memory before either is written to storage.
     */
    public static void saveCardInfo(String balance, String cardNo) {
        AppConfig.CARD_BALANCE = balance;
        AppConfig.CARD_NO = cardNo;

        Utils.addDataToSharedPref(ConfigManager.prefs, "card_balance", AppConfig.CARD_BALANCE);
        Utils.addDataToSharedPref(ConfigManager.prefs, "card_no", AppConfig.CARD_NO);
    }

    public static void saveReferred(String referred, String account_referred) {
        AppConfig.REFERRED = referred;
        AppConfig.AMOUNT_REFERRED = account_referred;

        Utils.addDataToSharedPref(ConfigManager.prefs, "referred", AppConfig.REFERRED);
        Utils.addDataToSharedPref(ConfigManager.prefs, "account_referred", AppConfig.AMOUNT_REFERRED);
    }

    public static void saveIsGetBonus(String isGetBonus) {
        AppConfig.IS_GET_BONUS = isGetBonus;

        Utils.addDataToSharedPref(ConfigManager.prefs, "IS_GET_BONUS", AppConfig.IS_GET_BONUS);
    }

    public static void saveAcntBalance(String acntBalance) {
        AppConfig.ACNT_BALANCE = acntBalance;
        Utils.addDataToSharedPref(ConfigManager.prefs, "acnt_balance", AppConfig.ACNT_BALANCE);
    }

    /**
     * Stored only, with no AppConfig mirror. getUnreadMessageCount returns "" until this is
     * called, and removeUserInfo deletes it.
     */
    public static void saveUnreadMessageCount(String unreadMessageCount) {
        Utils.addDataToSharedPref(ConfigManager.prefs, "UNREAD_MESSAGE_COUNT", unreadMessageCount);
    }

    /**
     * Expects "ENCRYPT-" followed by hex ciphertext; null or empty input returns "". On any of the
     * listed security or encoding exceptions, it prints the stack trace and the result stays "".
     */
    private static String decryptAPIKey(String encryptApiKey) {
        if (TextUtils.isEmpty(encryptApiKey))
            return "";


        // skip the "ENCRYPT-" prefix
        String text = encryptApiKey.substring(8);
        byte[] encryptedBytes = hexStringToByteArray(text);


        String apiKey = "";
        try {
            // The IV comes from "encrypt_iv" and may be null if it was never saved. The "apiKey"
            // alias selects the keystore entry and must match the one used when encrypting.
            apiKey = KeyStoreEntityUtils.decrypt(encryptedBytes, getAPIKeyEncryptIV(), "apiKey");

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }

        return apiKey;
    }

    /**
     * Reads the stored token and returns "" when the key is missing. Otherwise it strips the
     * 8-character prefix, decodes the hex and decrypts with the "userToken" alias. initData only
     * calls this once it has seen the "ENCRYPT-" prefix.
     */
    private static String getDecryptUserToken() {
        String encryptUserToken = ConfigManager.prefs.getString("user_token", "");

        if (TextUtils.isEmpty(encryptUserToken))
            return "";

        // skip the "ENCRYPT-" prefix
        String text = encryptUserToken.substring(8);
        byte[] encryptedBytes = hexStringToByteArray(text);


        String userToken = "";
        try {
            // The IV is read from "token_encrypt_iv", the same key name saveUserToken passes to
            // encrypt. If that key is missing, null is passed.
            userToken = KeyStoreEntityUtils.decrypt(encryptedBytes, getUserTokenEncryptIV(), "userToken");
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }

        Log.e("MANAGER", "get decrypt user token");

        return userToken;
    }

    /**
     * Encrypts AppConfig.USER_TOKEN under the "userToken" alias and writes it as prefixed
     * uppercase hex. If encryption throws, the hex stays empty and "ENCRYPT-" alone is stored.
     */
    private static void saveUserToken() {
        String strEncryptTokenAPI = "";


        try {
            // The second argument names the preference key that getUserTokenEncryptIV later reads
            // the IV from.
            byte[] encryptedBytes = KeyStoreEntityUtils.encrypt(AppConfig.USER_TOKEN, "token_encrypt_iv", "userToken");
            StringBuffer stringBuffer = new StringBuffer(encryptedBytes.length);
            for (int i = 0; i < encryptedBytes.length; i++) {
                stringBuffer.append(String.format("%02X", encryptedBytes[i]));
            }
            strEncryptTokenAPI = stringBuffer.toString().toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("MANAGER", "save encrypt user token: " + strEncryptTokenAPI);

        // The prefix is what initData tests to choose between decrypting and using the stored
        // value as it is.
        Utils.addDataToSharedPref(prefs, "user_token", "ENCRYPT-" + strEncryptTokenAPI);
    }

    /**
     * The password as "ENCRYPT-" and hex ciphertext under the user token's key, its IV kept under
     * "pwd_encrypt_iv"; empty if encryption throws.
     */
    private static String getEncryptPwd() {
        try {
            StringBuilder hex = new StringBuilder("ENCRYPT-");
            // Uses the same "userToken" alias as the token but a different IV key,
            // "pwd_encrypt_iv". getDecryptPwd reads its IV back from that key.
            for (byte b : KeyStoreEntityUtils.encrypt(AppConfig.PWD, "pwd_encrypt_iv", "userToken")) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Reverses getEncryptPwd; a stored value without the "ENCRYPT-" prefix is taken as it is. */
    private static String getDecryptPwd() {
        // A missing key yields "", which lacks the prefix and so is returned as it is.
        String stored = ConfigManager.prefs.getString("pwd", "");
        if (!stored.startsWith("ENCRYPT-")) return stored;
        try {
            // The IV is decoded from hex here. If "pwd_encrypt_iv" is missing, this passes a
            // zero-length array rather than the null that getUserTokenEncryptIV would give.
            return KeyStoreEntityUtils.decrypt(hexStringToByteArray(stored.substring(8)),
                    hexStringToByteArray(ConfigManager.prefs.getString("pwd_encrypt_iv", "")), "userToken");
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Persists the current AppConfig values, so they must be filled in before calling. The user
     * token and the password are written encrypted; everything else is stored as it is.
     */
    public static void saveUserInfo() {
        Utils.addDataToSharedPref(ConfigManager.prefs, "user_name", AppConfig.USER_NAME);
        // getEncryptPwd returns "" when encryption fails. In that case the stored password becomes
        // empty, and initData later loads AppConfig.PWD as "".
        Utils.addDataToSharedPref(ConfigManager.prefs, "pwd", getEncryptPwd());
        Utils.addDataToSharedPref(ConfigManager.prefs, "user_id", AppConfig.USER_ID);
        Utils.addDataToSharedPref(ConfigManager.prefs, "acnt_no", AppConfig.ACNT_NO);
        Utils.addDataToSharedPref(ConfigManager.prefs, "acnt_balance", AppConfig.ACNT_BALANCE);
        // The token goes through its own encrypt-and-hex path rather than a plain write.
        saveUserToken();

        Utils.addDataToSharedPref(ConfigManager.prefs, "card_no", AppConfig.CARD_NO);
        // This key contains a space. initData and removeUserInfo use the identical spelling, so
        // all three must change together.
        Utils.addDataToSharedPref(ConfigManager.prefs, "student card_no", AppConfig.STUDENT_CARD_NO);
        Utils.addDataToSharedPref(ConfigManager.prefs, "card_balance", AppConfig.CARD_BALANCE);

        Utils.addDataToSharedPref(ConfigManager.prefs, "referring", AppConfig.REFERRING);
        Utils.addDataToSharedPref(ConfigManager.prefs, "IS_GET_BONUS", AppConfig.IS_GET_BONUS);
        Utils.addDataToSharedPref(ConfigManager.prefs, "referred", AppConfig.REFERRED);
        Utils.addDataToSharedPref(ConfigManager.prefs, "account_referred", AppConfig.AMOUNT_REFERRED);
        Utils.addDataToSharedPref(ConfigManager.prefs, "user_phone", AppConfig.USER_PHONE);

        Utils.addDataToSharedPref(ConfigManager.prefs, "auto_refill", AppConfig.AUTO_REFILL);
        Utils.addDataToSharedPref(ConfigManager.prefs, "auto_refill_threshold", AppConfig.AUTO_REFILL_THRESHOLD);
        Utils.addDataToSharedPref(ConfigManager.prefs, "auto_refill_amount", AppConfig.AUTO_REFILL_AMOUNT);

        Utils.addDataToSharedPref(ConfigManager.prefs, "user_level", AppConfig.USER_LEVEL);

        Utils.addDataToSharedPref(ConfigManager.prefs, "bind_card", AppConfig.BIND_CARD);
        Utils.addDataToSharedPref(ConfigManager.prefs, "bind_student_card", AppConfig.BIND_STUDENT_CARD);
        Utils.addDataToSharedPref(ConfigManager.prefs, "country_code", AppConfig.COUNTRY_CODE);

        Utils.addDataToSharedPref(ConfigManager.prefs, "card_type", AppConfig.CARD_TYPE);
    }

    /**
     * A raw string with no AppConfig mirror. getMyRequestService returns "" until it is saved.
     */
    public static void saveMyRequestService(String requests) {
        Utils.addDataToSharedPref(ConfigManager.prefs, "my_service_request", requests);
    }

    public static String getMyRequestService() {
        return ConfigManager.prefs.getString("my_service_request", "");
    }

    public static String getUnreadMessageCount() {
        return ConfigManager.prefs.getString("UNREAD_MESSAGE_COUNT", "");
    }

    /**
     * The key is scoped per user: with USER_ID "42" it is "start_succ_times-42", so counts for
     * different accounts stay apart. An empty USER_ID shares the bare "start_succ_times-" key.
     */
    public static void saveSuccTimes(int times) {
        AppConfig.START_SUCC_TIMES = times;
        Utils.addDataToSharedPref(ConfigManager.prefs, "start_succ_times-" + AppConfig.USER_ID, AppConfig.START_SUCC_TIMES);
    }

    /**
     * Also refreshes AppConfig.START_SUCC_TIMES. It returns 0 when nothing was saved for the
     * current user.
     */
    public static int getSuccTimes() {
        AppConfig.START_SUCC_TIMES = ConfigManager.prefs.getInt("start_succ_times-" + AppConfig.USER_ID, 0);
        return AppConfig.START_SUCC_TIMES;
    }

    /**
     * Same per-user scheme as saveSuccTimes, under the separate "start_succ_times_normal-" prefix.
     */
    public static void saveSuccTimes4Normal(int times) {
        AppConfig.START_SUCC_TIMES_NORMAL = times;
        Utils.addDataToSharedPref(ConfigManager.prefs, "start_succ_times_normal-" + AppConfig.USER_ID, AppConfig.START_SUCC_TIMES_NORMAL);
    }

    /**
     * Returns 0 when nothing was saved for the current user, and mirrors the value into
     * AppConfig.START_SUCC_TIMES_NORMAL.
     */
    public static int getSuccTimes4Normal() {
        AppConfig.START_SUCC_TIMES_NORMAL = ConfigManager.prefs.getInt("start_succ_times_normal-" + AppConfig.USER_ID, 0);
        return AppConfig.START_SUCC_TIMES_NORMAL;
    }

    /**
     * Keyed by the current USER_ID, like the success counters.
     */
    public static void saveUpdateDate(String date) {
        AppConfig.NEW_MESSAGE_UPDATE_DATE = date;
        Utils.addDataToSharedPref(ConfigManager.prefs, "message_update_date-" + AppConfig.USER_ID, AppConfig.NEW_MESSAGE_UPDATE_DATE);
    }

    /**
     * The one getter here that tolerates an uninitialised prefs: it then returns whatever
     * AppConfig holds. Otherwise it yields "-1" when no date was saved for this user.
     */
    public static String getUpdateTime() {
        if (ConfigManager.prefs != null) {
            AppConfig.NEW_MESSAGE_UPDATE_DATE = ConfigManager.prefs.getString("message_update_date-" + AppConfig.USER_ID, "-1");
        }
        return AppConfig.NEW_MESSAGE_UPDATE_DATE;
    }

    public static void saveCurrentVersion(String version) {
        Utils.addDataToSharedPref(ConfigManager.prefs, "currentVersion", version);
    }

    /**
     * Returns "0" when no version was ever saved.
     */
    public static String getCurrentVersion() {
        return ConfigManager.prefs.getString("currentVersion", "0");
    }

    /**
     * Per-user flag, read back with a default of false by getNeedShowDialog.
     */
    public static void saveNeedShowDialog(boolean need) {
        AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND = need;
        Utils.addDataToSharedPref(ConfigManager.prefs, "need_show_dialog-" + AppConfig.USER_ID, AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND);
    }

    /**
     * Overwrites AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND on every read, so memory follows the
     * stored value for the current user.
     */
    public static boolean getNeedShowDialog() {
        AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND = ConfigManager.prefs.getBoolean("need_show_dialog-" + AppConfig.USER_ID, false);

        return AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND;
    }

    /**
     * Reads storage directly. It returns "" after removeUserInfo deletes the key.
     */
    public static String getUserLevel() {
        return ConfigManager.prefs.getString("user_level", "");
    }

    /**
     * initData restores this with an empty default.
     */
    public static void saveIsNewApi(String status) {
        AppConfig.API_STATUS = status;
        Utils.addDataToSharedPref(ConfigManager.prefs, "api_status", AppConfig.API_STATUS);
    }

    public static void saveRoomList(List<LocationResponse.Room> roomList) {
        // The list is stored as Gson JSON in the default MMKV store under LOCATION_ID +
        // "roomList". With LOCATION_ID "7" the key is "7roomList", so each location keeps its own
        // list.
        MMKV.defaultMMKV().encode(AppConfig.LOCATION_ID + "roomList", new Gson().toJson(roomList));
    }

    public static void saveMachineInfo(String info) {
        MMKV.defaultMMKV().encode(AppConfig.LOCATION_ID + "machineInfo", info);
    }

    public static String getMachineInfo() {
        // Uses the same LOCATION_ID-prefixed scheme as the room list and returns "" when nothing
        // is stored.
        return MMKV.defaultMMKV().decodeString(AppConfig.LOCATION_ID + "machineInfo", "");
    }

    public static void saveUserLevel(String level) {
        AppConfig.USER_LEVEL = level;
        Utils.addDataToSharedPref(ConfigManager.prefs, "user_level", AppConfig.USER_LEVEL);
    }

    /**
     * Returns an empty mutable list when nothing is stored for the current LOCATION_ID. The
     * anonymous TypeToken supplies the full generic type so Gson builds Room objects rather than
     * maps.
     */
    public static List<LocationResponse.Room> getRoomList() {
        List<LocationResponse.Room> list = new ArrayList<LocationResponse.Room>();
        String jsonStr = MMKV.defaultMMKV().decodeString(AppConfig.LOCATION_ID + "roomList", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            list = new Gson().fromJson(jsonStr, new TypeToken<List<LocationResponse.Room>>() {
            }.getType());
        }
        return list;
    }

    public static void saveUsedRoomId(String id) {
        AppConfig.USED_ROOM_ID = id;
        // The key ends in "-" but takes no suffix, so getUsedRoomId reads exactly this key.
        Utils.addDataToSharedPref(ConfigManager.prefs, "used_room_id-", AppConfig.USED_ROOM_ID);
    }

    public static String getUsedRoomId() {
        return ConfigManager.prefs.getString("used_room_id-", "");
    }

    public static void saveCycleStatus(String status) {
        // Stored in MMKV per user: USER_ID "42" gives "cycleStatus42".
        MMKV.defaultMMKV().encode("cycleStatus" + AppConfig.USER_ID, status);
    }

    public static String getCycleStatus() {
        // No default is passed, so a missing entry yields MMKV's default rather than "".
        return MMKV.defaultMMKV().decodeString("cycleStatus" + AppConfig.USER_ID);
    }

    public static void saveLastLogin(long time) {
        // Stored as a long through Utils.
        Utils.addDataToSharedPref(ConfigManager.prefs, "lastLogin", time);
    }

    /**
     * Clears account fields in memory and deletes their keys. Device, location, src and token_list
     * entries survive, as do the IV keys and the per-user counter and dialog keys.
     */
    public static void removeUserInfo() {
        AppConfig.USER_NAME = "";
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "user_name");

        // Only memory is cleared here; the stored "pwd" key is deleted further down.
        AppConfig.PWD = "";

        AppConfig.USER_ID = "";
        AppConfig.ACNT_NO = "";
        AppConfig.ACNT_BALANCE = "";

        AppConfig.CREDIT_BALANCE = "";
        AppConfig.BONUS_BALANCE = "";

        AppConfig.USER_TOKEN = "";

        AppConfig.CARD_NO = "";
        AppConfig.STUDENT_CARD_NO = "";
        AppConfig.CARD_BALANCE = "";

        AppConfig.IS_GET_BONUS = "";
        AppConfig.REFERRING = "";
        AppConfig.REFERRED = "";
        AppConfig.AMOUNT_REFERRED = "";
        AppConfig.USER_PHONE = "";

        AppConfig.VALUE_TOKEN = "";

        AppConfig.USER_LEVEL = "";

        AppConfig.BIND_CARD = "";
        AppConfig.BIND_STUDENT_CARD = "";
        AppConfig.COUNTRY_CODE = "";

        // The threshold is reset to "5", the same value initData uses when the key is missing. The
        // stored auto-refill keys are not deleted here.
        AppConfig.AUTO_REFILL_THRESHOLD = "5";
        AppConfig.AUTO_REFILL_AMOUNT = "1";

        // The flag is read from MMKV. When it is true, the user's email is also cleared from
        // memory.
        boolean fromGoogleAndFB = MMKV.defaultMMKV().decodeBool("fromGoogleAndFB", false);
        if (fromGoogleAndFB) {
            AppConfig.USER_NAME = "";
            AppConfig.USER_EMAIL = "";
            Utils.removeDataFromSharedPref(ConfigManager.prefs, "user_name");
        }
        // The JWT is dropped along with the account data.
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "JWT_TOKEN");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "pwd");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "user_id");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "acnt_no");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "acnt_balance");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "credit_balance");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "bonus_balance");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "user_token");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "card_no");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "student card_no");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "card_balance");


        Utils.removeDataFromSharedPref(ConfigManager.prefs, "value_token");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "referring");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "referred");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "IS_GET_BONUS");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "account_referred");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "user_phone");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "user_level");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "bind_card");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "bind_student_card");
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "country_code");

        Utils.removeDataFromSharedPref(ConfigManager.prefs, "card_type");

        // Clearing this makes getUnreadMessageCount return "".
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "UNREAD_MESSAGE_COUNT");
    }

    /**
     * Kept apart from removeUserInfo, so signing out alone leaves the token list stored.
     */
    public static void removeTokenList() {
        AppConfig.TOKEN_LIST = "";
        Utils.removeDataFromSharedPref(ConfigManager.prefs, "token_list");
    }

    public static void saveJwtToken(String JwtToken) {

        // No AppConfig mirror. retriveJwttoken reads this key back and returns "" when it is
        // absent.
        Utils.addDataToSharedPref(ConfigManager.prefs, "JWT_TOKEN", JwtToken);

    }

    public static String retriveJwttoken() {
        return ConfigManager.prefs.getString("JWT_TOKEN", "");
    }

    /**
     * Writes the current AppConfig location fields as they stand, so they must be filled first.
     * initData reads every one of these keys back with its own default.
     */
    public static void saveLocationInfo() {
        Utils.addDataToSharedPref(ConfigManager.prefs, "location_name", AppConfig.LOCATION_NAME);
        Utils.addDataToSharedPref(ConfigManager.prefs, "site_code", AppConfig.SITE_CODE);
        Utils.addDataToSharedPref(ConfigManager.prefs, "device_type", AppConfig.DEVICE_TYPE);
        Utils.addDataToSharedPref(ConfigManager.prefs, "zipcode", AppConfig.ZIPCODE);
        Utils.addDataToSharedPref(ConfigManager.prefs, "location_code", AppConfig.LOCATION_CODE);
        Utils.addDataToSharedPref(ConfigManager.prefs, "bt_capability", AppConfig.BT_CAPABILITY);
        Utils.addDataToSharedPref(ConfigManager.prefs, "mobil_capability", AppConfig.MOBIL_CAPABILITY);
        Utils.addDataToSharedPref(ConfigManager.prefs, "machine_method", AppConfig.MACHINE_METHOD);
        Utils.addDataToSharedPref(ConfigManager.prefs, "SMS_Ability", AppConfig.SMS_Ability);
        Utils.addDataToSharedPref(ConfigManager.prefs, "BONUS_Ability", AppConfig.BONUS_Ability);
        Utils.addDataToSharedPref(ConfigManager.prefs, "REFERAL_Ability", AppConfig.REFERAL_Ability);
        Utils.addDataToSharedPref(ConfigManager.prefs, "REFERAL_Bonus", AppConfig.REFERAL_Bonus);
        Utils.addDataToSharedPref(ConfigManager.prefs, "offline", AppConfig.OFFLINE);
        Utils.addDataToSharedPref(ConfigManager.prefs, "LAUNDRY_PORTAL_VERSION", AppConfig.LAUNDRY_PORTAL_VERSION);
        Utils.addDataToSharedPref(ConfigManager.prefs, "LOCATION_ID", AppConfig.LOCATION_ID);
        Utils.addDataToSharedPref(ConfigManager.prefs, "LOCATION_ULN", AppConfig.LOCATION_ULN);
        Utils.addDataToSharedPref(ConfigManager.prefs, "GOOGLE_ABILITY", AppConfig.GOOGLE_ABILITY);
        Utils.addDataToSharedPref(ConfigManager.prefs, "FACEBOOK_ABILITY", AppConfig.FACEBOOK_ABILITY);
        Utils.addDataToSharedPref(ConfigManager.prefs, "HIDE_REFUND", AppConfig.HIDE_REFUND);
    }

    public static String getLocatinID() {
        // Reads storage rather than AppConfig.LOCATION_ID, so it returns "" until saveLocationInfo
        // has run.
        return ConfigManager.prefs.getString("LOCATION_ID", "");
    }

    public static void savePrivacy(String SHOW_PRIVACY) {
        // The AppConfig field name is spelled SHOW_PIRVACY while the key is "show_privacy".
        // initData relies on both spellings.
        AppConfig.SHOW_PIRVACY = SHOW_PRIVACY;
        Utils.addDataToSharedPref(ConfigManager.prefs, "show_privacy", AppConfig.SHOW_PIRVACY);
    }

    public static List<String> getPrivacyList() {
        // Reads a serialized object through Utils.
        Object privacyObject = Utils.getObjectFromSharedPref(ConfigManager.prefs, "privacylist");
        try {
            // The cast is checked only against List at runtime, so a non-list object throws
            // ClassCastException and yields null. The element types are not checked.
            return (List<String>) privacyObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Appends the location to the stored list, starting a new list when none can be read.
     * Duplicates are not filtered, so two calls for the same location store it twice.
     */
    public static void savePrivacyList(String LOCATION_ID) {
        List<String> privacyList;
        if (getPrivacyList() == null) {
            privacyList = new ArrayList<>();
        } else {
            privacyList = getPrivacyList();
        }

        Utils.getObjectFromSharedPref(ConfigManager.prefs, "privacylist");

        privacyList.add(LOCATION_ID);
        // The whole list is rewritten under "privacylist" on each call.
        Utils.saveObjectToSharedPref(ConfigManager.prefs, "privacylist", privacyList);
    }

    public static String getRoomDetectionType() {
        // Returns "" when no detection type was saved.
        return ConfigManager.prefs.getString("room_detection_type", "");
    }

    public static void saveRoomDetectionType(String roomDetectionType) {
        Utils.addDataToSharedPref(ConfigManager.prefs, "room_detection_type", roomDetectionType);
    }

    public static void saveCrashStatus(boolean isCrashed) {
        Utils.addDataToSharedPref(ConfigManager.prefs, "crash_status", isCrashed);
    }

    public static boolean getCrashStatus() {
        // Returns false when no crash status was recorded.
        return ConfigManager.prefs.getBoolean("crash_status", false);
    }

    /**
     * Call after initConfigManager. It copies each stored value into AppConfig, and a missing key
     * takes the default shown on its line. Flags mostly default to "0", NO_ROOMS to "empty", and
     * OFFLINE and HIDE_REFUND to "1".
     */
    public static void initData() {
        // 之前存到shareprefer 现在要赋给想要的字段里面去

        AppConfig.DEVICE_UUID = ConfigManager.prefs.getString("device_uuid", "");
        AppConfig.WASHBOARD_KEY = ConfigManager.prefs.getString("washboard_key", "");
        AppConfig.USER_NAME = ConfigManager.prefs.getString("user_name", "");

        // getDecryptPwd returns a stored value without the prefix as it is, and returns "" if
        // decryption fails.
        AppConfig.PWD = getDecryptPwd();

        AppConfig.USER_ID = ConfigManager.prefs.getString("user_id", "");
        AppConfig.ACNT_NO = ConfigManager.prefs.getString("acnt_no", "");
        AppConfig.ACNT_BALANCE = ConfigManager.prefs.getString("acnt_balance", "");
        AppConfig.CREDIT_BALANCE = ConfigManager.prefs.getString("credit_balance", "");
        AppConfig.BONUS_BALANCE = ConfigManager.prefs.getString("bonus_balance", "");
        String tokenFromSP = ConfigManager.prefs.getString("user_token", "");
        // Tokens stored without the prefix are used directly. Prefixed ones are decrypted, and a
        // failed decryption leaves USER_TOKEN as "".
        if (tokenFromSP.startsWith("ENCRYPT-")) {
            AppConfig.USER_TOKEN = getDecryptUserToken();
        } else {
            AppConfig.USER_TOKEN = tokenFromSP;
        }


        AppConfig.CARD_NO = ConfigManager.prefs.getString("card_no", "");
        AppConfig.STUDENT_CARD_NO = ConfigManager.prefs.getString("student card_no", "");
        AppConfig.CARD_BALANCE = ConfigManager.prefs.getString("card_balance", "");

        // Defaults to "0" here, while removeUserInfo sets the in-memory value to "".
        AppConfig.IS_GET_BONUS = ConfigManager.prefs.getString("IS_GET_BONUS", "0");
        AppConfig.REFERRING = ConfigManager.prefs.getString("referring", "");
        AppConfig.REFERRED = ConfigManager.prefs.getString("referred", "");
        AppConfig.AMOUNT_REFERRED = ConfigManager.prefs.getString("account_referred", "");
        AppConfig.USER_PHONE = ConfigManager.prefs.getString("user_phone", "");

        AppConfig.LOCATION_NAME = ConfigManager.prefs.getString("location_name", "");
        AppConfig.SITE_CODE = ConfigManager.prefs.getString("site_code", "");
        AppConfig.DEVICE_TYPE = ConfigManager.prefs.getString("device_type", "");
        AppConfig.ZIPCODE = ConfigManager.prefs.getString("zipcode", "");
        AppConfig.LOCATION_CODE = ConfigManager.prefs.getString("location_code", "");
        AppConfig.BT_CAPABILITY = ConfigManager.prefs.getString("bt_capability", "");
        AppConfig.MOBIL_CAPABILITY = ConfigManager.prefs.getString("mobil_capability", "");
        AppConfig.MACHINE_METHOD = ConfigManager.prefs.getString("machine_method", "");

        AppConfig.TOKEN_LIST = ConfigManager.prefs.getString("token_list", "");

        AppConfig.VALUE_TOKEN = ConfigManager.prefs.getString("value_token", "");

        // "empty" is the only non-numeric default among these fields.
        AppConfig.NO_ROOMS = ConfigManager.prefs.getString("no_rooms", "empty");
        AppConfig.API_STATUS = ConfigManager.prefs.getString("api_status", "");

        AppConfig.SHOW_PIRVACY = ConfigManager.prefs.getString("show_privacy", "0");

        AppConfig.SMS_Ability = ConfigManager.prefs.getString("SMS_Ability", "0");
        AppConfig.BONUS_Ability = ConfigManager.prefs.getString("BONUS_Ability", "0");
        AppConfig.REFERAL_Ability = ConfigManager.prefs.getString("REFERAL_Ability", "0");
        AppConfig.REFERAL_Bonus = ConfigManager.prefs.getString("REFERAL_Bonus", "0");

        AppConfig.OFFLINE = ConfigManager.prefs.getString("offline", "1");

        AppConfig.LAUNDRY_PORTAL_VERSION = ConfigManager.prefs.getString("LAUNDRY_PORTAL_VERSION", "");

        // Must be restored before getRoomList or getMachineInfo is used, since their MMKV keys
        // start with this value.
        AppConfig.LOCATION_ID = ConfigManager.prefs.getString("LOCATION_ID", "");

        AppConfig.LOCATION_ULN = ConfigManager.prefs.getString("LOCATION_ULN", "");//获取唯一码

        AppConfig.HIDE_REFUND = ConfigManager.prefs.getString("HIDE_REFUND", "1");

        AppConfig.GOOGLE_ABILITY = ConfigManager.prefs.getString("GOOGLE_ABILITY", "0");
        AppConfig.FACEBOOK_ABILITY = ConfigManager.prefs.getString("FACEBOOK_ABILITY", "0");


        AppConfig.AUTO_REFILL = ConfigManager.prefs.getString("auto_refill", "0");
        // The threshold default "5" matches the value removeUserInfo writes into memory.
        AppConfig.AUTO_REFILL_THRESHOLD = ConfigManager.prefs.getString("auto_refill_threshold", "5");
        AppConfig.AUTO_REFILL_AMOUNT = ConfigManager.prefs.getString("auto_refill_amount", "0");


        AppConfig.USER_LEVEL = ConfigManager.prefs.getString("user_level", "");


        AppConfig.BIND_CARD = ConfigManager.prefs.getString("bind_card", "0");
        AppConfig.BIND_STUDENT_CARD = ConfigManager.prefs.getString("bind_student_card", "0");
        AppConfig.COUNTRY_CODE = ConfigManager.prefs.getString("country_code", "0");


        // The last field restored. Every key saveUserInfo and saveLocationInfo write has a
        // matching read here, except "lastLogin" and the per-user keys.
        AppConfig.CARD_TYPE = ConfigManager.prefs.getString("card_type", "0");
    }

}
