package com.sytavo.cscswlaundry.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.iterable.iterableapi.IterableApi;
import com.sytavo.cscswlaundry.MyApplication;
import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import retrofit2.Response;

/**
 * Shared helpers: preferences, formatting, and the device protocol.
 * <p>
 * Value token (16 bytes): 'V','T', balance in cents (uint32 BE), vendor id (4), sequence (uint32 BE),
 * check = sum of bytes 0..13 (uint16 BE).
 * Packet: 0x02, length = total - 5 (uint16 BE), 2-char ASCII command, then a reply's result code and
 * data (a request's payload), then the sum of bytes 1..n-3 (uint16 BE).
 */
public class Utils {
    private static final String TAG = "Utils";
    /** Result codes of a reply that are not errors: OK, OK without update, price changed. */
    private static final int RESULT_OK = 0x00, RESULT_NO_UPDATE = 0x11, RESULT_PRICE_CHANGED = 0x12;
    private static final String UPLOAD_FILE = "upload_tokens.json";

    public static void addDataToSharedPref(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void addDataToSharedPref(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void addDataToSharedPref(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void addDataToSharedPref(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void removeDataFromSharedPref(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    /** Stores a Serializable object as Base64 of its Java serialisation. */
    public static void saveObjectToSharedPref(SharedPreferences prefs, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            addDataToSharedPref(prefs, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Null when nothing is stored under the key or it can't be read back. */
    public static Object getObjectFromSharedPref(SharedPreferences prefs, String key) {
        String text = prefs.getString(key, "");
        if (TextUtils.isEmpty(text)) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The digits of a version as one number: "2.5.1.0" gives 2510; null or no digits give 0. */
    public static long getNumberFromString(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The server's error text, from the "message" of a JSON error body, else the HTTP reason.
     * "" for a successful reply. Reads (and so uses up) the error body.
     */
    public static String getErrorFromResponse(Response<?> response) {
        if (response.isSuccessful()) return "";
        String message = response.message();
        try {
            message = new JSONObject(response.errorBody().string()).optString("message", message);
        } catch (Exception e) {
            LogUtils.w(TAG, "getErrorFromResponse: " + e);
        }
        return message;
    }

    public static void changeActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }

    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Points Iterable at the signed-in user and its JWT, or at no user. */
    public static void initialiseIterbale(boolean loggedIn, Context context) {
        IterableApi api = IterableApi.getInstance();
        api.setEmail(loggedIn ? AppConfig.USER_NAME : null);
        api.setAuthToken(loggedIn ? ConfigManager.retriveJwttoken() : null);
    }

    public static boolean locationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Opens the location settings; the caller's onActivityResult gets request code 333. */
    public static void displayLocationSettingRequest(Context context, Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 333);
    }

    public static float dp2px(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Disables the view for the given time so a quick second tap does nothing. */
    public static void preventCritClick(final View view, int millis) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), millis);
    }

    /** "$5.00" from "500" cents; "$0.00" for null or "". */
    public static String formatMoney(String cents) {
        BigDecimal value = TextUtils.isEmpty(cents) ? BigDecimal.ZERO : new BigDecimal(cents.trim());
        return "$" + value.movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static boolean enoughBalance(String balance, String price) {
        BigDecimal have = TextUtils.isEmpty(balance) ? BigDecimal.ZERO : new BigDecimal(balance.trim());
        BigDecimal need = TextUtils.isEmpty(price) ? BigDecimal.ZERO : new BigDecimal(price.trim());
        return have.compareTo(need) >= 0;
    }

    public static String getUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The app-private file of tokens waiting for upload; "" when there is none. */
    public static String readStringFromFile() {
        Context context = MyApplication.Companion.getAppContext();
        if (!context.getFileStreamPath(UPLOAD_FILE).exists()) return "";
        try (InputStream in = context.openFileInput(UPLOAD_FILE)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            return text.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeStringToFile(String text) {
        Context context = MyApplication.Companion.getAppContext();
        try (OutputStream out = context.openFileOutput(UPLOAD_FILE, Context.MODE_PRIVATE)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Null for null or "". */
    public static byte[] hexStringToByteArray(String hex) {
        if (TextUtils.isEmpty(hex)) return null;
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** Upper-case hex digits with no separators; "" for null. */
    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }

    private static int uint16(byte[] bytes, int at) {
        return ((bytes[at] & 0xFF) << 8) | (bytes[at + 1] & 0xFF);
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) sum += bytes[i] & 0xFF;
        return sum & 0xFFFF;
    }

    /** The length a packet declares, its size less 5; -1 while too short to hold it. */
    public static int getLengthFromToken(byte[] packet) {
        return packet == null || packet.length < 3 ? -1 : uint16(packet, 1);
    }

    /**
     * False, after telling the user, when a reply fails its check sum or carries an error code.
     */
    public static boolean checkErrorcode(Context context, byte[] packet) {
        int n = packet.length;
        int code = n < 8 || uint16(packet, n - 2) != sum(packet, 1, n - 2) ? -1 : packet[5] & 0xFF;
        if (code == RESULT_OK || code == RESULT_NO_UPDATE || code == RESULT_PRICE_CHANGED) return true;
        LogUtils.w(TAG, "device error " + code + ": " + byteToHexString(packet));
        CommonDialog.openSingleDialog(context, context.getString(R.string.err_cannot_connect_title),
                context.getString(R.string.err_cannot_connect_msg), code < 0 ? "Bad packet" : String.format("E%02X", code));
        return false;
    }

    public static void printByteAsHex(byte[] bytes) {
        printByteAsHex(bytes, "bytes");
    }

    public static void printByteAsHex(byte[] bytes, String label) {
        LogUtils.d(TAG, label + ": " + byteToHexString(bytes));
    }

    /** The price at bytes 6..7 of a reply, in cents. */
    public static String getPriceFromValue(byte[] packet) {
        return String.valueOf(uint16(packet, 6));
    }

    /** The spend pack of an SE reply: price (2 bytes) and the new value token (16); null if absent. */
    public static byte[] packVerify(byte[] reply) {
        return reply == null || reply.length < 6 + 18 + 2 ? null : Arrays.copyOfRange(reply, 6, 24);
    }

    public static boolean priceMismached(byte[] reply) {
        return reply.length > 7 && (reply[5] & 0xFF) == RESULT_PRICE_CHANGED;
    }

    /** Hex of the new value token held in a spend pack; "" if there is none. */
    public static String getMyTFromTs(byte[] pack) {
        return pack == null || pack.length < 18 ? "" : byteToHexString(Arrays.copyOfRange(pack, 2, 18));
    }

    /** The balance a value token holds, in cents; "0" for a missing or short token. */
    public static String getBalanceFromValue(byte[] token, boolean unused) {
        if (token == null || token.length < 6) return "0";
        return String.valueOf(((long) uint16(token, 2) << 16) | uint16(token, 4));
    }

    public static byte[] buildValueToken(int cents, byte[] vendor4, int seq) {
        byte[] token = new byte[16];
        token[0] = 'V';
        token[1] = 'T';
        putInt(token, 2, cents);
        System.arraycopy(vendor4, 0, token, 6, 4);
        putInt(token, 10, seq);
        int check = sum(token, 0, 14);
        token[14] = (byte) (check >> 8);
        token[15] = (byte) check;
        return token;
    }

    private static void putInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) bytes[at + i] = (byte) (value >>> (24 - 8 * i));
    }

    /** Frames a command (2 ASCII chars) and what follows it as one packet. */
    public static byte[] packetFormater(byte[] data) {
        byte[] packet = new byte[data.length + 5];
        packet[0] = 0x02;
        packet[1] = (byte) (data.length >> 8);
        packet[2] = (byte) data.length;
        System.arraycopy(data, 0, packet, 3, data.length);
        int check = sum(packet, 1, packet.length - 2);
        packet[packet.length - 2] = (byte) (check >> 8);
        packet[packet.length - 1] = (byte) check;
        return packet;
    }

    public static byte[][] devideBytes(byte[] bytes, int size) {
        byte[][] parts = new byte[(bytes.length + size - 1) / size][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Arrays.copyOfRange(bytes, i * size, Math.min(bytes.length, (i + 1) * size));
        }
        return parts;
    }
}
