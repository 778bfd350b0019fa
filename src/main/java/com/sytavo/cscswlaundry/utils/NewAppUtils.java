/*
 * Helpers for the device id, the soft keyboard and repeated taps. isFastDoubleClick keeps the time
 * of the last accepted tap in one static field shared by every caller. So a tap on one button
 * within 500 ms of an accepted tap on another button is also rejected.
 */
package com.sytavo.cscswlaundry.utils;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class NewAppUtils {
    private static long lastClickTime;

    /** The device's ANDROID_ID; "" when there is none. */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both keyboard helpers do nothing for a null view.
        if (view != null && manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** True for a tap that comes within half a second of the last accepted one. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long since = now - lastClickTime;
        // A rejected tap leaves lastClickTime unchanged, so taps at 0, 300 and 600 ms give false,
        // true, false. Two calls in the same millisecond make since 0, and both are accepted.
        if (0 < since && since < 500) return true;
        lastClickTime = now;
        return false;
    }
}
