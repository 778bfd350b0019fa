package com.sytavo.cscswlaundry.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sytavo.cscswlaundry.R;

/**
 * The one progress dialog of the app: a spinner with an optional text under it. show on the
 * screen that already shows it only changes the text; show on another screen replaces it.
 */
public class LoadingDialog {
    private static Dialog dialog;
    private static Context owner;
    private static TextView textView;

    public static void show(Context context) {
        show(context, null);
    }

    /**
     * withText shows "Updating…" until setText reports the result.
     */
    public static void show(Context context, boolean withText) {
        show(context, withText ? context.getString(R.string.loading_updating) : null);
    }

    public static void show(Context context, String text) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog == null || owner != context || !dialog.isShowing()) {
            dismiss();
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
            textView = dialog.findViewById(R.id.tv_loading_text);
            owner = context;
            dialog.show();
        }
        setText(text);
    }

    public static void setText(String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Safe from any thread: off the main thread it is posted to the main looper.
     */
    public static void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(LoadingDialog::dismiss);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
        textView = null;
    }
}
