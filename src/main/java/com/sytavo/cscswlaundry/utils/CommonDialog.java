package com.sytavo.cscswlaundry.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sytavo.cscswlaundry.R;

/**
 * Message dialogs shown across the app. An empty title, message or button text leaves that part
 * out. Nothing is shown for a null context or an activity that is finishing, as happens when a
 * reply arrives after its screen closed.
 */
public class CommonDialog {

    public static void openSingleDialog(Context context, String title, String msg) {
        openSingleDialog(context, title, msg, null, null);
    }

    public static void openSingleDialog(Context context, String title, String msg, String code) {
        openSingleDialog(context, title, msg, code, null);
    }

    /**
     * One OK button. A non-empty code, such as the HTTP status of a failed call, is added under
     * the message.
     */
    public static void openSingleDialog(Context context, String title, String msg, String code,
                                        DialogInterface.OnDismissListener dismissListener) {
        if (!TextUtils.isEmpty(code)) {
            msg = (TextUtils.isEmpty(msg) ? "" : msg + "\n\n") + "Error code: " + code;
        }
        openDialog(context, context == null ? "" : context.getString(R.string.dialog_ok), "", "",
                title, msg, -1, true, null, null, null, dismissListener);
    }

    /**
     * Same as openSingleDialog; the screens that call it pass only a title and a message.
     */
    public static void openCustomDialog(Context context, String title, String msg) {
        openSingleDialog(context, title, msg);
    }

    /**
     * A positive and, unless negText is empty, a negative button, with customView (may be null)
     * under the message.
     */
    public static void openDoubleDialog(Context context, String posText, String negText, String title, String msg,
                                        DialogInterface.OnClickListener posListener,
                                        DialogInterface.OnClickListener negListener, View customView) {
        AlertDialog.Builder builder = builder(context, posText, "", negText, title, msg, -1, true,
                posListener, null, negListener);
        if (builder != null) {
            if (customView != null) {
                builder.setView(customView);
            }
            builder.show();
        }
    }

    /**
     * Up to three buttons; iconRes -1 shows no icon.
     */
    public static void openDialog(Context context, String posText, String neutralText, String negText,
                                  String title, String msg, int iconRes, boolean cancelable,
                                  DialogInterface.OnClickListener posListener,
                                  DialogInterface.OnClickListener neutralListener,
                                  DialogInterface.OnClickListener negListener,
                                  DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = builder(context, posText, neutralText, negText, title, msg, iconRes,
                cancelable, posListener, neutralListener, negListener);
        if (builder != null) {
            builder.setOnDismissListener(dismissListener);
            builder.show();
        }
    }

    private static AlertDialog.Builder builder(Context context, String posText, String neutralText, String negText,
                                               String title, String msg, int iconRes, boolean cancelable,
                                               DialogInterface.OnClickListener posListener,
                                               DialogInterface.OnClickListener neutralListener,
                                               DialogInterface.OnClickListener negListener) {
        if (context == null || (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (iconRes != -1) {
            builder.setIcon(iconRes);
        }
        if (!TextUtils.isEmpty(posText)) {
            builder.setPositiveButton(posText, posListener);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        if (!TextUtils.isEmpty(negText)) {
            builder.setNegativeButton(negText, negListener);
        }
        return builder;
    }
}
