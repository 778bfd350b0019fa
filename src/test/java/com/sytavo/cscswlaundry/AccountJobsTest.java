/*
 * Robolectric tests that drive the account features from the app's start against a stub server.
 * Tests sign a new user in through home(), often pick a laundry with located(), then reach a
 * screen by tapping or through the drawer. They check both what the screen shows and what the
 * shared ServerState now holds. Failures are injected by putting an operation name and an HTTP
 * status into state.failing, always removed in a finally block. Screens.calls counts server
 * operations, so retries and key renewals can be counted. freshInstall clears the app's static
 * state around every test.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.home.MyAccountWebActivity;
import com.sytavo.cscswlaundry.ui.signIn.EntranceActivityV2;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.stub.server.ServerState;
import com.sytavo.stub.server.ServerState.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Histories, refund request, My Account and its edit screens, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountJobsTest.PostingWebView.class)
public class AccountJobsTest {
    /**
     * The password given to each user home() and addUser create, and the current password the
     * change-password tests type.
     */
    private static final String PW = "secret1";
    /**
     * The stub server's shared state: tests seed users, history entries and failures here, and
     * read back what the app changed, holding its lock while they do.
     */
    private final ServerState state = Screens.server().state();
    /**
     * Set by home(), so entry() and the checks on the user's server record only work after home()
     * has run.
     */
    private User user;

    /** Robolectric's WebView keeps no record of a POST: this one keeps what the app posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * URL of the last postUrl call, or null if the page never posted.
         */
        String postedUrl;
        /**
         * The posted body decoded as UTF-8, such as user_id=..&token=..&url=.., which the tests
         * replay with post() to fetch the page.
         */
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // This only records the request and loads nothing, so a test must fetch the page
            // itself to see what the server returns.
            postedUrl = url;
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Each test starts as a fresh install: no user, no laundry location, no last tap (the app keeps these in statics). */
    @Before
    @After
    public void freshInstall() {
        // Runs any queued main-looper work first, so callbacks left from the previous test land
        // before the reset and not after it.
        shadowOf(Looper.getMainLooper()).idle();
        // The app drops taps too close to the last one by comparing against this static time, so
        // zero lets the first tap of a test through.
        ReflectionHelpers.setStaticField(NewAppUtils.class, "lastClickTime", 0L);
        ConfigManager.removeUserInfo();
        ConfigManager.removeSrc();
        // Cleared so that a home reached without located() gets the older portal, where the
        // account button opens the web profile.
        AppConfig.LAUNDRY_PORTAL_VERSION = "";
        ConfigManager.saveLocationInfo();
    }

    @Test
    public void laundryLocationIsSetByZipCode() {
        // located() picks the one laundry found for ZIP 10002, and the server must record it as
        // the user's src.
        Activity home = located(home("acct-j15@example.com", "2125551501"));
        assertFalse(home.isFinishing());
        synchronized (state) {
            assertEquals(ServerState.SMALL_SRC, user.src);
        }
        // The room's name shows on home once the server answers, and the prompt to set a location
        // is gone.
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Cedar Hall Ground Floor")));
        assertFalse(Screens.texts(home).contains("Set your laundry location"));
    }

    @Test
    public void transactionHistoryShowsNewestFirst() {
        Activity home = home("acct-j22@example.com", "2125552201");
        // Entries are added after sign-in but before the history list opens and fetches them. They
        // are added oldest first, so the expected rows show the app reversing them, and amounts
        // are cents as text, so "500" shows as $5.00.
        entry(user.transactions, "2024-01-02 10:00", "500", "type", "Credit Card");
        entry(user.transactions, "2024-02-03 11:00", "1000", "type", "Google Pay");
        // Each row gives date, description and amount; for transactions the description is the
        // type field.
        assertEquals(List.of("2024-02-03 11:00", "Google Pay", "$10.00", "2024-01-02 10:00", "Credit Card", "$5.00"),
                rows(history(home, R.id.history_type_trans)));
    }

    @Test
    public void usageHistoryShowsNewestFirst() {
        Activity home = home("acct-j23@example.com", "2125552301");
        // For usages the description joins room and machine with a space, for example "Maple Court
        // Laundry Washer 7", and 150 cents shows as $1.50.
        entry(user.usages, "2024-01-02 10:00", "150", "room", "Maple Court Laundry", "machine", "Washer 7");
        entry(user.usages, "2024-02-03 11:00", "175", "room", "Maple Court Laundry", "machine", "Dryer 2");
        assertEquals(List.of("2024-02-03 11:00", "Maple Court Laundry Dryer 2", "$1.75",
                "2024-01-02 10:00", "Maple Court Laundry Washer 7", "$1.50"), rows(history(home, R.id.history_type_usage)));
    }

    @Test
    public void refundHistoryShowsNewestFirst() {
        Activity home = located(home("acct-j24@example.com", "2125552401"));
        // For refunds the description is the status field; 300 cents shows as $3.00.
        entry(user.refunds, "2024-01-02 10:00", "300", "status", "Paid");
        entry(user.refunds, "2024-02-03 11:00", "250", "status", "Pending");
        assertEquals(List.of("2024-02-03 11:00", "Pending", "$2.50", "2024-01-02 10:00", "Paid", "$3.00"),
                rows(history(home, R.id.history_type_refund)));
    }

    @Test
    public void historiesShowNotFoundWhenEmptyAndSignOutWhenSessionExpired() {
        // A new user has no transactions, so the list shows its not-found view instead of rows.
        Activity list = history(home("acct-hist@example.com", "2125559901"), R.id.history_type_trans);
        assertTrue(Screens.await(() -> list.findViewById(R.id.history_not_found).getVisibility() == View.VISIBLE));
        // Back leaves the list, and Screens.next then yields the History menu screen again to tap
        // from.
        list.onBackPressed();
        Activity history = Screens.next(list);
        // With the user's sessions revoked, the usage list's request comes back as expired. The
        // app must show the expired message, and its OK must land on the entrance screen with
        // USER_ID emptied.
        state.revokeSessions(user);
        tap(history, R.id.history_type_usage);
        Activity usage = Screens.next(history);
        assertTrue(Screens.await(() -> dialogs().contains(usage.getString(R.string.err_session_expired_msg))));
        ok();
        assertTrue(opened(usage) instanceof EntranceActivityV2);
        assertEquals("", AppConfig.USER_ID);
    }

    @Test
    public void refundRequestPostsTheUsersCredentialsToTheRefundPage() throws Exception {
        Activity home = located(home("acct-j25@example.com", "2125552501"));
        // nav() asserts the refund item is visible before acting on it.
        nav(home, R.id.nav_refund);
        Activity refund = Screens.next(home);
        WebView web = refund.findViewById(R.id.webView2);
        PostingWebView page = Shadow.extract(web);
        // The refund screen does not load the refund page directly: it posts the credentials to
        // the mobile access endpoint, with the refund page as the url field.
        assertEquals(AppConfig.WASHBOARD_URL + "/auth/mobile_access", page.postedUrl);
        // The body is also the failure message, so a failed check shows what was posted;
        // startsWith leaves room for fields after url.
        assertTrue(page.postedData, page.postedData.startsWith("user_id=" + user.id + "&token=" + AppConfig.USER_TOKEN
                + "&url=" + AppConfig.VALUE_URL + "/tenant/request_refund"));
        // Replaying the same post against the server must land on the refund form.
        assertTrue(post(page.postedUrl, page.postedData).contains("Request a Refund"));
        // The page's form, sent as the page sends it, then its Done link.
        String done = post(AppConfig.WASHBOARD_URL + "/tenant/request_refund", page.postedData + "&amount=2.50&reason=No+heat");
        // The reply's Done link points at #back_to_Kiosoft, the anchor the app's page callback
        // looks for.
        assertTrue(done, done.contains("#back_to_Kiosoft"));
        synchronized (state) {
            assertEquals(750, user.balance);
            // The refund just made is at index 0 of the server's list, with status Pending.
            assertEquals("Pending", user.refunds.get(0).get("status"));
        }
        // Robolectric loads no page, so the finished callback is called by hand with the Done URL,
        // and the app must go back to the main screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.VALUE_URL + "/tenant/request_refund#back_to_Kiosoft");
        assertTrue(Screens.next(refund) instanceof MainActivityV2);
    }

    @Test
    public void myAccountShowsTheServersDetails() {
        Activity account = account(located(home("acct-j26@example.com", "2125552601")));
        // The stored 2125552601 shows as (212) 555-2601, next to the laundry name and the email.
        assertTrue(Screens.await(() -> Screens.texts(account).containsAll(List.of("Cedar Hall Laundry", "acct-j26@example.com", "(212) 555-2601"))));
    }

    @Test
    public void olderPortalShowsMyAccountAsTheProfilePage() throws Exception {
        // No located() here, so the account button opens the web profile screen rather than the
        // native one.
        Activity home = home("acct-j26web@example.com", "2125552602");
        tap(home, R.id.ll_account);
        Activity web = Screens.next(home);
        assertTrue(web instanceof MyAccountWebActivity);
        PostingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        // The target here is the profile page on WASHBOARD_URL, while the refund post targets
        // VALUE_URL.
        assertTrue(page.postedData.endsWith("&url=" + AppConfig.WASHBOARD_URL + "/tenant/profile"));
        // Replaying the post must return a profile page that carries this user's email.
        assertTrue(post(page.postedUrl, page.postedData).contains("Email: acct-j26web@example.com"));
    }

    @Test
    public void emailIsChanged() {
        Activity account = account(located(home("acct-j27@example.com", "2125552701")));
        Activity edit = open(account, R.id.mya_ll_changeEmail);
        ((EditText) edit.findViewById(R.id.men_et_email)).setText(" acct-j27new@example.com ");
        // title_right_text is the Save action on these edit screens.
        tap(edit, R.id.title_right_text);
        // Once the edit screen closes, its result goes back to the account screen, which must then
        // show the new address.
        back(account, edit);
        assertTrue(Screens.await(() -> Screens.texts(account).contains("acct-j27new@example.com")));
        synchronized (state) {
            // The address was typed with spaces around it and is stored without them.
            assertEquals("acct-j27new@example.com", user.email);
        }
    }

    @Test
    public void emailMustBeValidAndFree() {
        // A second user already owns the address this test later tries to take.
        state.addUser("acct-taken@example.com", PW, "", "1");
        Activity edit = open(account(located(home("acct-j27b@example.com", "2125552702"))), R.id.mya_ll_changeEmail);
        EditText field = edit.findViewById(R.id.men_et_email);
        field.setText("not-an-email");
        // The tip updates as the text changes, before any Save.
        assertEquals("Email must be valid", ((TextView) edit.findViewById(R.id.men_tv_tip)).getText().toString());
        // Save is made unclickable while the entry is invalid, so a tap does nothing.
        assertFalse(edit.findViewById(R.id.title_right_text).isClickable());
        field.setText("acct-taken@example.com");
        tap(edit, R.id.title_right_text);
        // The server refuses an address that is taken, the app shows its message, and the user's
        // email stays as it was.
        assertTrue(Screens.await(() -> dialogs().contains(
                "The email acct-taken@example.com is already registered, please use another one.")));
        synchronized (state) {
            assertEquals("acct-j27b@example.com", user.email);
        }
        ok();
        field.setText("acct-j27c@example.com");
        // Clearing the field after a valid address must turn Save off again, not keep the earlier
        // state.
        field.setText("");
        assertFalse("a cleared field must not be saved", edit.findViewById(R.id.title_right_text).isClickable());
        field.setText("acct-j27c@example.com");
        // Counts taken before the failure, so only the calls this save makes are measured.
        int emails = Screens.calls("updateEmail"), keys = Screens.calls("getNewApiKey");
        // On a 403 the app renews its API key once and retries. The retry fails too, so
        // updateEmail runs twice and getNewApiKey once, and the save ends with the connection
        // message.
        state.failing.put("updateEmail", 403);
        try {
            tap(edit, R.id.title_right_text);
            assertTrue("a refused key ends the save", Screens.await(() -> dialogs().contains("Make sure your device is connected")));
        } finally {
            state.failing.remove("updateEmail");
        }
        // The loading spinner must be gone once the save has failed.
        assertFalse(dialogs().contains("(loading)"));
        assertEquals(emails + 2, Screens.calls("updateEmail"));
        assertEquals(keys + 1, Screens.calls("getNewApiKey"));
    }

    @Test
    public void passwordIsChanged() {
        Activity edit = open(account(located(home("acct-j28@example.com", "2125552801"))), R.id.mya_ll_changePsw);
        ((EditText) edit.findViewById(R.id.mpa_et_curPassword)).setText(PW);
        ((EditText) edit.findViewById(R.id.mpa_et_newPassword)).setText("newpass9");
        // Saves with the right current password and a new one of eight characters.
        tap(edit, R.id.title_right_text);
        assertTrue(Screens.await(() -> dialogs().contains("Update\nsuccessful")));
        synchronized (state) {
            assertEquals("newpass9", user.password);
        }
        // The password the app keeps in AppConfig.PWD must change along with the server's.
        assertEquals("newpass9", AppConfig.PWD);
    }

    @Test
    public void passwordNeedsSixToSixteenCharsANewValueAndTheRightCurrentOne() {
        Activity edit = open(account(located(home("acct-j28b@example.com", "2125552802"))), R.id.mya_ll_changePsw);
        EditText current = edit.findViewById(R.id.mpa_et_curPassword);
        EditText fresh = edit.findViewById(R.id.mpa_et_newPassword);
        View save = edit.findViewById(R.id.title_right_text);
        // Five characters for the current password and seventeen for the new one are both outside
        // 6-16, so Save stays off.
        current.setText("12345");
        fresh.setText("abcdefghijklmnopq");
        assertFalse(save.isClickable());
        // The tip appears when the new field loses focus, so the focus listener is called
        // directly.
        fresh.getOnFocusChangeListener().onFocusChange(fresh, false);
        assertEquals("Password must be 6-16 characters", ((TextView) edit.findViewById(R.id.mpa_tv_newPassword_tip)).getText());
        current.setText(PW);
        // The same value in both fields has valid lengths, so Save turns on; the app then refuses
        // it itself, which is why the dialog is checked without waiting.
        fresh.setText(PW);
        assertTrue(save.isClickable());
        tap(edit, R.id.title_right_text);
        assertTrue(dialogs().contains("New password shouldn't be the same as old one, please re-enter."));
        // A wrong current password goes to the server, which refuses it, and the stored password
        // stays PW.
        current.setText("wrongpw1");
        fresh.setText("newpass9");
        tap(edit, R.id.title_right_text);
        assertTrue(Screens.await(() -> dialogs().contains("Current password is incorrect")));
        synchronized (state) {
            assertEquals(PW, user.password);
        }
        ok();
        // A 500 is not answered with a key renewal and ends the save with the connection message.
        state.failing.put("updatePassword", 500);
        try {
            tap(edit, R.id.title_right_text);
            assertTrue("a server error ends the save", Screens.await(() -> dialogs().contains("Make sure your device is connected")));
            ok();
            // A 403 triggers a key renewal, and with that renewal also failing, updatePassword
            // runs once and getNewApiKey once before the save stops.
            state.failing.put("updatePassword", 403);
            state.failing.put("getNewApiKey", 500);
            int saves = Screens.calls("updatePassword"), keys = Screens.calls("getNewApiKey");
            tap(edit, R.id.title_right_text);
            assertTrue("a failed key renewal ends the save", Screens.await(() -> dialogs().contains("Make sure your device is connected")));
            assertEquals(saves + 1, Screens.calls("updatePassword"));
            assertEquals(keys + 1, Screens.calls("getNewApiKey"));
        } finally {
            state.failing.remove("updatePassword");
            state.failing.remove("getNewApiKey");
        }
        assertFalse(dialogs().contains("(loading)"));
    }

    @Test
    public void phoneIsChangedAfterTheSmsCode() {
        Activity account = account(located(home("acct-j29@example.com", "2125552901")));
        Activity edit = open(account, R.id.mya_ll_changeMP);
        EditText field = edit.findViewById(R.id.mph_pet_phone);
        // Cleared first because the field opens holding the current number, formatted.
        field.setText("");
        // type() inserts one key at a time, so the formatter runs after each digit.
        type(field, "2125552999");
        tap(edit, R.id.title_right_text);
        // Save opens the SMS code screen for the new number.
        Activity sms = opened(edit);
        // Waits for the stub server to issue a code for the new number, then enters that code.
        assertTrue(Screens.await(() -> state.smsCode("2125552999") != null));
        ((EditText) sms.findViewById(R.id.sms_code_input)).setText(state.smsCode("2125552999"));
        tap(sms, R.id.title_right_text);
        // Each screen closes in turn and hands its result to the one below, so the account screen
        // shows the new number.
        back(edit, sms);
        back(account, edit);
        assertTrue(Screens.await(() -> Screens.texts(account).contains("(212) 555-2999")));
        synchronized (state) {
            assertEquals("2125552999", user.phone);
        }
    }

    @Test
    public void phoneIsFormattedNeedsTenDigitsAndMustBeFree() {
        state.addUser("acct-phone-owner@example.com", PW, "2125559000", "1");
        Activity edit = open(account(located(home("acct-j29b@example.com", "2125552902"))), R.id.mya_ll_changeMP);
        EditText field = edit.findViewById(R.id.mph_pet_phone);
        // The current number opens formatted, and Save starts off.
        assertEquals("(212) 555-2902", field.getText().toString());
        assertFalse(edit.findViewById(R.id.title_right_text).isClickable());
        field.setText("");
        // Nine digits format as (212) 555-000.
        type(field, "212555000");
        assertEquals("(212) 555-000", field.getText().toString());
        // Done on the keyboard shows the ten-digit tip.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Mobile number must be 10 digits", ((TextView) edit.findViewById(R.id.mph_tv_tip)).getText());
        // With six digits left the trailing dash goes, and with three left the parentheses and
        // space go too, leaving 212.
        erase(field, 3);
        assertEquals("(212) 555", field.getText().toString());
        erase(field, 4);
        assertEquals("212", field.getText().toString());
        field.setText("");
        // This number belongs to the user added at the start of the test, so the server reports it
        // as taken.
        type(field, "2125559000");
        tap(edit, R.id.title_right_text);
        assertTrue(Screens.await(() -> dialogs().contains(
                "The phone number (212) 555-9000 is already registered, please use another one.")));
        assertFalse("the spinner must not stay over the screen", dialogs().contains("(loading)"));
        ok();
        int checks = Screens.calls("checkNewPhone"), keys = Screens.calls("getNewApiKey");
        // On a 403 the check renews the key once and retries: checkNewPhone runs twice,
        // getNewApiKey once, and the check ends with the connection message.
        state.failing.put("checkNewPhone", 403);
        try {
            tap(edit, R.id.title_right_text);
            assertTrue("a refused key ends the check", Screens.await(() -> dialogs().contains("Make sure your device is connected")));
        } finally {
            state.failing.remove("checkNewPhone");
        }
        assertFalse(dialogs().contains("(loading)"));
        assertEquals(checks + 2, Screens.calls("checkNewPhone"));
        assertEquals(keys + 1, Screens.calls("getNewApiKey"));
    }

    @Test
    public void deletedAccountCanNoLongerSignIn() {
        Activity account = account(located(home("acct-j30@example.com", "2125553001")));
        Activity delete = open(account, R.id.delete_account_tv);
        ((EditText) delete.findViewById(R.id.optional_edt)).setText("Moving out");
        // The reason typed above goes to the server as feedback with the deletion.
        tap(delete, R.id.delete_account_tv);
        // Confirms in the yes/no dialog that the delete tap opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        Activity landing = opened(delete);
        assertTrue(landing instanceof EntranceActivityV2);
        assertTrue(dialogs().contains(landing.getString(R.string.entrance_account_deleted)));
        synchronized (state) {
            // The server no longer knows the email, and the feedback holds the reason.
            assertNull(state.user("acct-j30@example.com"));
            assertTrue(state.feedback.toString().contains("Moving out"));
        }
        tap(landing, R.id.entrance_sign_in);
        Activity form = Screens.next(landing);
        ((EditText) form.findViewById(R.id.et_email)).setText("acct-j30@example.com");
        ((EditText) form.findViewById(R.id.et_pwd)).setText(PW);
        // Signing in again with the old credentials must fail and leave the form open.
        form.findViewById(R.id.log_in_btn).performClick();
        assertTrue(Screens.await(() -> dialogs().contains("Incorrect email or password")));
        assertFalse(form.isFinishing());
    }

    @Test
    public void zipCodeIsFormattedAndSearchedByItsFirstFiveDigits() {
        Activity home = home("acct-zip@example.com", "2125551502");
        tap(home, R.id.tv_set_LaundryLocation);
        Activity select = Screens.next(home);
        EditText zip = select.findViewById(R.id.slo_et_zipCode);
        // Six digits show as 10001-1, with a dash put in after the fifth.
        type(zip, "100011");
        assertEquals("10001-1", zip.getText().toString());
        // Deleting the sixth digit drops the dash with it.
        erase(zip, 1);
        assertEquals("10001", zip.getText().toString());
        // 10001-1234 finds one laundry, because the search uses only the first five digits.
        type(zip, "1234");
        assertEquals("10001-1234", zip.getText().toString());
        RecyclerView found = select.findViewById(R.id.slo_recycleView);
        assertTrue(Screens.await(() -> found.getAdapter().getItemCount() == 1));
        zip.setText("");
        // Three digits already search: 100 lists two laundries, and 10002 narrows that to one.
        type(zip, "100");
        assertTrue(Screens.await(() -> found.getAdapter().getItemCount() == 2));
        zip.setText("10002");
        assertTrue(Screens.await(() -> found.getAdapter().getItemCount() == 1));
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
        // needs these two calls.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        // Picking the room makes a getMachineStatus call, whose 500 must show the update failure
        // and not leave the spinner up.
        state.failing.put("getMachineStatus", 500);
        try {
            found.getChildAt(0).performClick();
            assertTrue(Screens.await(() -> dialogs().contains("Laundry location update failed, please try again.")));
        } finally {
            state.failing.remove("getMachineStatus");
        }
        assertFalse(dialogs().contains("(loading)"));
    }

    // ---- helpers ----

    /** A new user with $10.00 signs in from the app's start, on a phone with Bluetooth LE; returns home. */
    private Activity home(String email, String phone) {
        MachineLink.install();
        synchronized (state) {
            user = state.addUser(email, PW, phone, "1");
            // Balance is in cents, so 1000 is the $10.00 the transactions and refunds start from.
            user.balance = 1000;
        }
        return Screens.signIn(Screens.start(), email, PW);
    }

    /** Home's "Set Laundry Location": searches ZIP 10002 and picks the laundry found (one room); returns home. */
    private Activity located(Activity home) {
        tap(home, R.id.tv_set_LaundryLocation);
        Activity select = Screens.next(home);
        ((EditText) select.findViewById(R.id.slo_et_zipCode)).setText("10002");
        RecyclerView found = select.findViewById(R.id.slo_recycleView);
        // Waits for the search to list the one room found for 10002.
        assertTrue(Screens.await(() -> found.getAdapter().getItemCount() == 1));
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.getChildAt(0).performClick();
        // Waits for the select screen to close and hands its result to home, which then holds the
        // location.
        back(home, select);
        return home;
    }

    /** Home's account button, on a portal that has the native screen; returns it once loaded. */
    private static Activity account(Activity home) {
        Activity account = open(home, R.id.ll_account);
        // ll_allView turns visible only once the account details have loaded.
        assertTrue(Screens.await(() -> account.findViewById(R.id.ll_allView).getVisibility() == View.VISIBLE));
        return account;
    }

    /** Drawer "History", then one of its rows; returns that list's screen. */
    private static Activity history(Activity home, int row) {
        nav(home, R.id.nav_history);
        return open(Screens.next(home), row);
    }

    private static void nav(Activity screen, int item) {
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // A hidden item means the app does not offer it there, so this is checked before the
        // action runs.
        assertTrue(drawer.getMenu().findItem(item).isVisible());
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    /** Taps a view once the clock has moved on (the app ignores taps too close to another). */
    private static void tap(Activity screen, int id) {
        // A second of idle time runs pending work and moves the clock past the interval in which
        // the app drops a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    private static Activity open(Activity screen, int id) {
        tap(screen, id);
        return opened(screen);
    }

    /** The screen the given one starts, once it has started one. */
    private static Activity opened(Activity from) {
        // A screen may be started from the activity or from the application, so both queues are
        // checked; Screens.next then takes the started screen.
        Screens.await(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        return Screens.next(from);
    }

    /** Lets the child screen's timers run until it closes, then hands its result to the parent. */
    private static void back(Activity parent, Activity child) {
        assertTrue(Screens.await(() -> {
            // Each pass moves the clock 100 ms, so delayed work that finishes the child gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return child.isFinishing();
        }));
        // Robolectric delivers no result by itself, so the child's result code and intent are
        // passed to the parent by hand.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types at the cursor, as a keyboard does. */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Inserting at the selection end keeps the cursor where a formatter left it, so each
            // key lands where a user's would.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
        }
    }

    /** Deletes the last character, one key at a time. */
    private static void erase(EditText field, int keys) {
        for (int i = 0; i < keys; i++) {
            // Always removes the last character, wherever the cursor is.
            field.getText().delete(field.length() - 1, field.length());
        }
    }

    /** Taps OK on the message dialog showing last. */
    private static void ok() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and taps only the first showing AlertDialog; with none
        // showing, nothing happens.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return;
            }
        }
    }

    /**
     * Adds one history record to a server list: date, amount as cents in text, then fields read as
     * key, value pairs, so an odd count runs past the array's end.
     */
    private void entry(List<Map<String, Object>> list, String date, String cents, String... fields) {
        // LinkedHashMap keeps the keys in the order they were put.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", date);
        m.put("amount", cents);
        for (int i = 0; i < fields.length; i += 2) {
            m.put(fields[i], fields[i + 1]);
        }
        synchronized (state) {
            list.add(m);
        }
    }

    /** Date, description and amount of each row the history list shows, top to bottom. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.history_listview);
        // Waits until the list is filled from the server before reading rows.
        assertTrue(Screens.await(() -> list.getAdapter() != null));
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row from the adapter directly, so rows off screen are read too.
            View row = adapter.getView(i, null, list);
            for (int id : new int[] {R.id.item_tv_date, R.id.item_tv_description, R.id.item_tv_amount}) {
                out.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return out;
    }


    /** The messages of the dialogs now showing. */
    private static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // For each dialog still showing, reads the standard message and the loading text,
            // marking the loading text "(loading)" so tests can check that the spinner is gone.
            for (int id : new int[] {android.R.id.message, R.id.tv_loading_text}) {
                TextView text = dialog.isShowing() ? dialog.findViewById(id) : null;
                if (text != null) {
                    // Each text ends with |, so one string holds every message and contains() can
                    // look for any of them.
                    out.append(id == R.id.tv_loading_text ? "(loading)" : "").append(text.getText()).append('|');
                }
            }
        }
        return out.toString();
    }

    /** Posts a form to the server as a web page does; returns the page. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled HttpURLConnection sends a POST, which carries the form bytes as the
        // body.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and returns the body; an error status
        // throws an IOException instead.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
