package com.sytavo.cscswlaundry.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class TalkBackUtils {

    /**
     * True while a screen reader such as TalkBack runs, i.e. accessibility with touch exploration.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
