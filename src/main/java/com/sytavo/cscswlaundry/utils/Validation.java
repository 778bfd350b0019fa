/*
 * Checks that an email is non-empty and matches Android's built-in email address pattern.
 */
package com.sytavo.cscswlaundry.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validation {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
