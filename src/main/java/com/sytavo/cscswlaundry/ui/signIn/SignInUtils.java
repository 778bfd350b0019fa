/*
 * Static helper that turns a formatted phone field into bare digits.
 */
package com.sytavo.cscswlaundry.ui.signIn;

import android.text.TextUtils;
import android.widget.EditText;

public class SignInUtils {

    /**
     * "(555) 123-4567" gives "5551234567"; a blank field gives "".
     */
    public static String getPhoneNum(EditText editText) {
        String phoneNum = editText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        }
        // Only dashes, parentheses and spaces are removed; a "+" or a dot stays in the result.
        return phoneNum.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
    }
}
