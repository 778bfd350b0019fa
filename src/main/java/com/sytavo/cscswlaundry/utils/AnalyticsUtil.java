/*
 * Each public method sends one Segment event through Analytics.with(context). screen records a
 * screen view directly; the rest go through track, which builds Properties from alternating name
 * and value arguments. trackReferred adds the referring uid and link from MMKVUtils before calling
 * track, and only the install, registration submitted and registration success events use it.
 * Values keep their Java type, so ints and booleans reach Segment as numbers and booleans.
 */
package com.sytavo.cscswlaundry.utils;

import android.content.Context;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.sytavo.cscswlaundry.config.AppConfig;

import java.util.Arrays;

/**
 * The app's analytics events, sent through Segment.
 */
public class AnalyticsUtil {

    /** Tracks an event with properties given as name, value pairs. */
    private static void track(Context context, String event, Object... pairs) {
        Properties properties = new Properties();
        // The loop steps by two and stops before an unpaired last item, which is dropped. A
        // non-String name throws ClassCastException. Example: ("type", 2, "from_home", true) gives
        // type=2 and from_home=true.
        for (int i = 0; i + 1 < pairs.length; i += 2) properties.putValue((String) pairs[i], pairs[i + 1]);
        Analytics.with(context).track(event, properties);
    }

    /** Adds the referral that MMKVUtils keeps for analytics. */
    private static void trackReferred(Context context, String event, Object... pairs) {
        // copyOf adds four null slots, which the lines below fill. Example: regSubmit's eight
        // arguments become twelve, with referring_uid and referring_link at the end.
        Object[] all = Arrays.copyOf(pairs, pairs.length + 4);
        all[pairs.length] = "referring_uid";
        // The referral values are read from MMKVUtils on each call, so they reflect what is stored
        // at that moment.
        all[pairs.length + 1] = MMKVUtils.getReferringUidSegment();
        all[pairs.length + 2] = "referring_link";
        all[pairs.length + 3] = MMKVUtils.getReferringLinkSegment();
        track(context, event, all);
    }

    public static void screen(Context context, String name, Properties properties) {
        // The caller's Properties are passed through unchanged, without the pair-building in
        // track.
        Analytics.with(context).screen(name, properties);
    }

    public static void getDevicesID(Context context) {
        // uniqueID is read from AppConfig when the method is called.
        track(context, "Device ID", "device_id", AppConfig.uniqueID);
    }

    public static void trackDeviceType(Context context, String type) {
        track(context, "Device Type", "type", type);
    }

    public static void crash(Context context) {
        // With no pairs, the event is sent with an empty Properties.
        track(context, "App Crashed");
    }

    public static void recordAppError(Context context, String title, String message, String code) {
        track(context, "App Error", "title", title, "message", message, "code", code);
    }

    public static void referred_app_install(Context context) {
        // Carries only the two referral properties.
        trackReferred(context, "Referred App Install");
    }

    public static void referral_success(Context context) {
        track(context, "Referral Success");
    }

    public static void share_free_laundry(Context context) {
        track(context, "Share Free Laundry");
    }

    public static void startRegister(Context context, String flow) {
        track(context, "Registration Started", "flow", flow);
    }

    public static void email(Context context, String email) {
        track(context, "Email Entered", "email", email);
    }

    public static void regSubmit(Context context, String email, String phone, String method, String flow) {
        // The referral pair is added after flow, so it is sent alongside these four properties.
        trackReferred(context, "Registration Submitted", "email", email, "phone", phone, "method", method, "flow", flow);
    }

    public static void regSuccess(Context context, String email, String phone, String method, String flow) {
        trackReferred(context, "Registration Success", "email", email, "phone", phone, "method", method, "flow", flow);
    }

    public static void loginAttempt(Context context, String email, String method) {
        track(context, "Login Attempt", "email", email, "method", method);
    }

    public static void loginSuccess(Context context, String method) {
        track(context, "Login Success", "method", method);
    }

    public static void trackForgotPasswordAction(Context context, String action) {
        track(context, "Forgot Password", "action", action);
    }

    public static void trackForgotPasswordSuccess(Context context, String email, String message) {
        track(context, "Forgot Password Success", "email", email, "message", message);
    }

    public static void trackForgotPasswordFailed(Context context, String email, String message) {
        track(context, "Forgot Password Failed", "email", email, "message", message);
    }

    /** type 1: location screen with no room linked, 2: with one, 3: email screen, 4: phone screen. */
    public static void commonTrack(Context context, int type, boolean fromHome) {
        // type is sent as a number and fromHome as a boolean.
        track(context, "Account Change", "type", type, "from_home", fromHome);
    }

    public static void deleteMyCSCLaundryAccountEvents(Context context, String action) {
        track(context, "Delete Account", "action", action);
    }

    public static void trackDeleteAccountSuccess(Context context, String reason) {
        track(context, "Delete Account Success", "reason", reason);
    }

    public static void trackDeleteFailure(Context context) {
        track(context, "Delete Account Failure");
    }

    public static void viewdHomeScreen(Context context, int unread) {
        // unread is sent as a number here, while viewHistoryScreen sends its unread as a String.
        track(context, "Home Viewed", "unread", unread);
    }

    public static void viewHistoryScreen(Context context, String unread) {
        track(context, "History Viewed", "unread", unread);
    }

    public static void viewIterableInbox(Context context, int total, int unread) {
        // Both counts are sent as numbers.
        track(context, "Inbox Viewed", "total", total, "unread", unread);
    }

    public static void btEnabled(Context context) {
        track(context, "Bluetooth Enabled");
    }

    public static void roomIdentified(Context context, String roomType, String uln, String room) {
        track(context, "Room Identified", "room_type", roomType, "uln", uln, "room", room);
    }

    public static void machineEntryAttempt(Context context, String type, String machine, String uln, String room) {
        track(context, "Machine Entry Attempt", "type", type, "machine", machine, "uln", uln, "room", room);
    }

    public static void machineEntrySuccess(Context context, String type, String machine, String uln, String room) {
        track(context, "Machine Entry Success", "type", type, "machine", machine, "uln", uln, "room", room);
    }

    public static void startWash(Context context, String machineType, String cycle, String machineId, String uln,
                                 String balance, String price, String newOrAdd, String roomId) {
        // Every value is passed as a String, so balance and price arrive as text, not numbers.
        track(context, "Machine Started", "machine_type", machineType, "cycle", cycle, "machine_id", machineId,
                "uln", uln, "balance", balance, "price", price, "new_or_add", newOrAdd, "room_id", roomId);
    }

    public static void addReview(Context context) {
        track(context, "Add Review");
    }

    public static void refillPayment(Context context) {
        track(context, "Refill Payment");
    }

    public static void refillOhterAmount(Context context, String amount) {
        track(context, "Refill Other Amount", "amount", amount);
    }

    public static void refillCancel(Context context) {
        track(context, "Refill Cancel");
    }

    public static void refillConfirm(Context context, String dollars, String payMethod, String orderNo) {
        // orderNo goes under order_id, the same key refillSuccess and refillFailed use, so the
        // events can be matched on it.
        track(context, "Refill Confirm", "amount", dollars, "pay_method", payMethod, "order_id", orderNo);
    }

    public static void refillSuccess(Context context, String amount, String balance, String payMethod, String orderId,
                                     String status) {
        track(context, "Refill Success", "amount", amount, "balance", balance, "pay_method", payMethod,
                "order_id", orderId, "status", status);
    }

    public static void refillFailed(Context context, String error, String payMethod, String orderNo, String status) {
        track(context, "Refill Failed", "error", error, "pay_method", payMethod, "order_id", orderNo, "status", status);
    }

    /** 1 when the payment method was changed (to payMethod), 2 when it was kept. */
    public static void changePayment(Context context, int type, String payMethod) {
        // type becomes the boolean changed: 1 gives true, and 2 or any other value gives false.
        track(context, "Change Payment", "changed", type == 1, "pay_method", payMethod);
    }

    /** 1..3: add a card from my account, add funds, auto-refill; 4..6: edit the card from them. */
    public static void creditCard(Context context, int type) {
        // The raw int is sent; the mapping of values is not applied here.
        track(context, "Credit Card", "type", type);
    }

    public static void auto_refillConfirm(Context context, String uuid) {
        // The uuid goes under order_id, the key the auto-refill success and failure events also
        // use.
        track(context, "Auto Refill Confirm", "order_id", uuid);
    }

    public static void autoRefillSuccess(Context context, String amount, String balance, String method, String orderId,
                                         String status) {
        track(context, "Auto Refill Success", "amount", amount, "balance", balance, "pay_method", method,
                "order_id", orderId, "status", status);
    }

    public static void autoRefillFailed(Context context, String amount, String balance, String error, String method,
                                        String orderId, String status) {
        // Amount and balance are sent with the failure, so the event carries the same figures as
        // autoRefillSuccess plus the error.
        track(context, "Auto Refill Failed", "amount", amount, "balance", balance, "error", error,
                "pay_method", method, "order_id", orderId, "status", status);
    }

    public static void autorefillOhterAmount(Context context) {
        track(context, "Auto Refill Other Amount");
    }

    public static void setAutoRefillSuccess(Context context) {
        track(context, "Auto Refill Set");
    }

    public static void setAutoRefillCancel(Context context) {
        track(context, "Auto Refill Set Cancel");
    }

    public static void setAutoRefillAmountCancel(Context context) {
        track(context, "Auto Refill Amount Cancel");
    }

    public static void closeAutoRefill(Context context) {
        track(context, "Auto Refill Closed");
    }
}
