/*
 * Drives the app's screens under Robolectric through the journeys J1 to J7 and J31 (opening from a
 * link, permissions, signing in, adding a phone, resetting a password, registering by email, phone
 * or a social provider, signing out), mixing UI actions with direct changes to the server's
 * ServerState. The helpers type text, click views and follow to the opened Activity through
 * Screens.next, advancing the main looper with idle or polling with Screens.await. refusedKey
 * makes the server refuse one API, and optionally key renewal, then checks that the app renews its
 * key once and shows the expected error. setUp removes any stored user and enables Bluetooth LE;
 * tearDown drains two seconds of looper time and clears the static AppConfig fields the tests
 * change.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.TokenResponse;
import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.SplashActivity;
import com.sytavo.cscswlaundry.ui.signIn.EntranceActivityV2;
import com.sytavo.cscswlaundry.ui.signIn.ForgotPasswordNativeActivity;
import com.sytavo.cscswlaundry.ui.signIn.SigninFormActivity;
import com.sytavo.cscswlaundry.ui.signUp.RegistrationV3Activity;
import com.sytavo.cscswlaundry.utils.MMKVUtils;
import com.sytavo.stub.server.ServerState;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Jobs J1-J7 and J31: opening the app, signing in, registering, resetting a password, signing out. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Counter used by email(); paired with System.nanoTime so each generated address differs.
     */
    private static int serial;
    private ServerState state;

    @Before
    public void setUp() {
        // ServerState of the server the app talks to, read and changed inside synchronized (state)
        // blocks throughout.
        state = Screens.server().state();
        ConfigManager.removeUserInfo(); // no user left signed in by an earlier test
        // A phone with Bluetooth LE (the home screen closes on one without).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        // Runs up to two seconds of pending looper work from the test before the stored user and
        // static fields are cleared.
        idle(2000);
        ConfigManager.removeUserInfo();
        // These statics are set by tests (uniqueID, LAUNDRY_PORTAL_VERSION) or by the app from a
        // link (referring_uid), so they are reset for the next test.
        AppConfig.uniqueID = "";
        AppConfig.LAUNDRY_PORTAL_VERSION = "";
        AppConfig.referring_uid = "";
    }

    // ---- J1 ----

    @Test
    public void openingWithReferralLinkStoresItAndLandsSignedOut() {
        // With every permission granted, the splash screen moves on without asking.
        Screens.grantAll();
        // The referring_uid query parameter of this link is what the splash stores in
        // AppConfig.referring_uid and MMKV, along with the first-open-link flag "1".
        Uri link = Uri.parse("com.sytavo.cscswlaundry://branch?referring_uid=4242");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Screens.await(splash::isFinishing);
        assertTrue(Screens.next(splash) instanceof EntranceActivityV2);
        assertEquals("4242", AppConfig.referring_uid);
        assertEquals("4242", MMKVUtils.getReferringUid());
        assertEquals("1", MMKVUtils.getFirstOpenLink());
    }

    @Test
    public void splashAsksForLocationThenBluetoothAndClosesWhenRefused() {
        // Grants everything and then denies location and both Bluetooth permissions, so the splash
        // has to ask for them.
        Screens.grantAll();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(0);
        // The first request the splash makes is for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reports location as granted (0 is PackageManager.PERMISSION_GRANTED) on request code 0;
        // the splash then asks for BLUETOOTH_CONNECT.
        splash.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 100 with -1, PackageManager.PERMISSION_DENIED, refuses Bluetooth; the
        // splash finishes without opening another screen.
        splash.onRequestPermissionsResult(100, new String[] {Manifest.permission.BLUETOOTH_CONNECT}, new int[] {-1});
        assertTrue(splash.isFinishing());
        assertNull(Screens.next(splash));
    }

    // ---- J2 ----

    @Test
    public void signInWithEmailAndPassword() {
        MachineLink.install();
        String email = email();
        // Balance 725 shows on home as "$7.25", so the stored balance is in cents.
        state.addUser(email, "secret1", phone(), "1").balance = 725;
        Activity form = click(Screens.start(), R.id.entrance_sign_in);
        type(form, R.id.et_email, email);
        // "wrong12" has seven characters, inside the 6 to 16 the form accepts, so the request is
        // sent and the server's refusal appears in a dialog under the sign-in error title.
        type(form, R.id.et_pwd, "wrong12");
        click(form, R.id.log_in_btn);
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("Incorrect email or password")));
        assertTrue(Screens.dialogTexts().contains(form.getString(R.string.err_title_signin)));
        ShadowDialog.getLatestDialog().dismiss();
        type(form, R.id.et_pwd, "secret1");
        // Both refusal paths: "Server error" when key renewal succeeds but the API keeps refusing,
        // "No Internet Connection" when the renewal itself fails.
        refusedKey("signinRequest", false, () -> click(form, R.id.log_in_btn), "Server error");
        refusedKey("signinRequest", true, () -> click(form, R.id.log_in_btn), "No Internet Connection");

        // Remembered so the end of the test can show the app replaced its key after the expiry
        // below.
        String key = AppConfig.WASHBOARD_KEY;
        synchronized (state) {
            state.expireApiKeys(); // the next call is refused, the app renews its key and tries again
        }
        type(form, R.id.et_pwd, "secret1");
        click(form, R.id.log_in_btn);
        Screens.await(form::isFinishing);
        Activity home = Screens.next(form);
        assertTrue(home instanceof MainActivityV2);
        // Home shows the balance 725 as "$7.25" and the signed-in email.
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$7.25")));
        assertTrue(Screens.texts(home).contains(email));
        assertFalse(AppConfig.WASHBOARD_KEY.equals(key));
    }

    @Test
    public void signInFormChecksFieldsAndShowsADeactivatedAccount() {
        String email = email();
        // A banned user with no phone: the server refuses sign-in with the deactivated message and
        // the form stays open.
        state.addUser(email, "secret1", "", "1").banned = true;
        Activity form = click(Screens.start(), R.id.entrance_sign_in);
        type(form, R.id.et_email, "not-an-email");
        type(form, R.id.et_pwd, "abc");
        // The tips are read after 2.1 seconds of looper time, so any checks the form posts with a
        // delay have run.
        idle(2100);
        assertEquals("Email must be valid", text(form, R.id.tip_email));
        assertEquals("Password must be 6-16 characters", text(form, R.id.tip_password));
        // While both fields are invalid the sign-in button is not clickable.
        assertFalse(form.findViewById(R.id.log_in_btn).isClickable());

        type(form, R.id.et_email, email);
        type(form, R.id.et_pwd, "secret1");
        idle(2100);
        // With a valid email and a six-character password the button becomes clickable.
        assertTrue(form.findViewById(R.id.log_in_btn).isClickable());
        click(form, R.id.log_in_btn);
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("Account is deactivated.")));
        assertFalse(form.isFinishing());
    }

    // ---- J3 ----

    @Test
    public void addAMobileNumberConfirmedBySmsCodeAfterSignIn() {
        MachineLink.install();
        String email = email(), phone = phone();
        // Registered with an empty phone; after sign-in the form shows the rl_confirm panel asking
        // for a number instead of closing.
        state.addUser(email, "secret1", "", "1");
        Activity form = click(Screens.start(), R.id.entrance_sign_in);
        AppConfig.LAUNDRY_PORTAL_VERSION = "2600"; // known from an earlier visit to the laundry room
        type(form, R.id.et_email, email);
        type(form, R.id.et_pwd, "secret1");
        click(form, R.id.log_in_btn);
        assertTrue(Screens.await(() -> form.findViewById(R.id.rl_confirm).getVisibility() == View.VISIBLE));
        // Six digits is too short; the tip asks for 10.
        type(form, R.id.reg_phone, "212555");
        form.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Mobile number must be 10 digits", text(form, R.id.tip_phone));

        // Typed key by key so the field formats it, which typeKeys checks against the (XXX)
        // XXX-XXXX pattern.
        typeKeys(form, R.id.reg_phone, phone);
        form.findViewById(R.id.tv_confirm).performClick();
        // The confirm tap opens the SMS code page as a new screen, so it is polled for.
        Activity codePage = awaitNext(form);
        assertTrue(codePage instanceof RegistrationV3Activity);
        // The bind is refused once (an expired key): the app renews its key and binds again.
        Activity home = enterCode(codePage, phone, () -> { synchronized (state) { state.expireApiKeys(); } });
        assertTrue(home instanceof MainActivityV2);
        synchronized (state) {
            // The confirmed number is now stored on the user record.
            assertEquals(phone, state.user(email).phone);
        }
    }

    // ---- J4 ----

    @Test
    public void resetAForgottenPasswordByEmail() {
        String email = email();
        state.addUser(email, "secret1", "", "1");
        Activity form = click(Screens.start(), R.id.entrance_sign_in);
        // The forget-password link opens the forgot-password screen.
        Activity forgot = click(form, R.id.signin_forget);
        assertTrue(forgot instanceof ForgotPasswordNativeActivity);
        // An empty field gives one message, text that is not an email another, and a well-formed
        // address no account uses the server's reply.
        forgot.findViewById(R.id.get_password).performClick();
        assertTrue(Screens.dialogTexts().contains("Email cannot be empty."));
        type(forgot, R.id.et_email, "nobody");
        forgot.findViewById(R.id.get_password).performClick();
        assertTrue(Screens.dialogTexts().contains("Please enter valid email"));
        // Prefixing "nobody-" gives a valid address that matches no user.
        type(forgot, R.id.et_email, "nobody-" + email);
        forgot.findViewById(R.id.get_password).performClick();
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("No account uses this email")));

        type(forgot, R.id.et_email, email);
        forgot.findViewById(R.id.get_password).performClick();
        // The success dialog names the address the reset link was sent to.
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("A password reset link has been sent to " + email)));
        synchronized (state) {
            // The server recorded an outgoing mail whose "to" entry is the user's email.
            assertTrue(state.outbox.stream().anyMatch(m -> email.equals(m.get("to"))));
        }
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the dialog's positive button is pressed, the forgot-password screen closes.
        idle(0);
        assertTrue(forgot.isFinishing());
    }

    // ---- J5 ----

    @Test
    public void registerWithEmailAndPassword() {
        MachineLink.install();
        // A fixed device id; the server stores it as the new user's appToken, checked at the end.
        AppConfig.uniqueID = "a1b2c3d4e5f60708";
        String email = email();
        Activity reg = click(Screens.start(), R.id.entrance_sign_up);
        type(reg, R.id.reg_email, email);
        type(reg, R.id.reg_pwrd, "secret1");
        // Lets any delayed form checks run so the sign-up button is enabled before the refused
        // attempts.
        idle(2100);
        refusedKey("registeCommrWithEmail", false, () -> click(reg, R.id.signup_reg_btn), "Server error");
        refusedKey("registeCommrWithEmail", true, () -> click(reg, R.id.signup_reg_btn), "No Internet Connection");
        // With the failures removed, the same click registers the account and opens home.
        click(reg, R.id.signup_reg_btn);
        Screens.await(reg::isFinishing);
        Activity home = Screens.next(reg);
        assertTrue(home instanceof MainActivityV2);
        assertTrue(Screens.await(() -> Screens.texts(home).contains(email)));
        synchronized (state) {
            // The device id set above became the account's appToken.
            assertEquals("a1b2c3d4e5f60708", state.user(email).appToken);
        }
    }

    @Test
    public void registeringATakenEmailOffersSignIn() {
        AppConfig.uniqueID = "a1b2c3d4e5f60708";
        String email = email();
        // The email already belongs to an account, so sign-up is refused with an offer to sign in.
        state.addUser(email, "secret1", "", "1");
        Activity reg = click(Screens.start(), R.id.entrance_sign_up);
        type(reg, R.id.reg_email, email);
        type(reg, R.id.reg_pwrd, "secret2");
        click(reg, R.id.signup_reg_btn);
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("This email is already connected to an account.")));
        // The dialog's login_tv link opens the sign-in form.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_tv).performClick();
        assertTrue(Screens.next(reg) instanceof SigninFormActivity);
    }

    // ---- J6 ----

    @Test
    public void registerWithPhoneConfirmedBySmsCode() {
        MachineLink.install();
        String email = email(), phone = phone();
        Activity reg = click(Screens.start(), R.id.entrance_sign_up);
        assertTrue(reg instanceof RegistrationV3Activity);
        type(reg, R.id.reg_email, email);
        type(reg, R.id.reg_pwrd, "secret1");
        // Five digits are rejected on the screen before any request.
        type(reg, R.id.reg_phone, "21255");
        reg.findViewById(R.id.tv_submit).performClick();
        assertEquals("Mobile number must be 10 digits", text(reg, R.id.tip_phone));
        // The full number is typed key by key so it is formatted as a keyboard would leave it.
        typeKeys(reg, R.id.reg_phone, phone);
        refusedKey("validateUser", false, () -> reg.findViewById(R.id.tv_submit).performClick(), "Server error");
        refusedKey("validateUser", true, () -> reg.findViewById(R.id.tv_submit).performClick(), "No Internet Connection");
        reg.findViewById(R.id.tv_submit).performClick();
        // The SMS code field appears on the same screen once validateUser passes.
        assertTrue(Screens.await(() -> reg.findViewById(R.id.vcv_bonus_code) != null));

        Activity home = enterCode(reg, phone);
        assertTrue(home instanceof MainActivityV2);
        synchronized (state) {
            assertEquals(phone, state.user(email).phone);
        }
        // The app keeps the registered email in AppConfig.USER_NAME.
        assertEquals(email, AppConfig.USER_NAME);
    }

    // ---- J7 ----

    @Test
    public void signUpAndSignInAgainWithGoogle() {
        MachineLink.install();
        AppConfig.uniqueID = "a1b2c3d4e5f60708";
        String email = email();
        // The email in this property shows up on the third-party sign-up screen, as the next
        // assertion checks; the finally block removes it so other tests never see it.
        System.setProperty("laundry.social.email", email);
        try {
            Activity next = continueWith(R.id.entrance_google);
            assertEquals(email, text(next, R.id.reg3th_ed_email));
            Activity home = clickNext(next);
            assertTrue(home instanceof MainActivityV2);
            String id;
            synchronized (state) {
                id = state.user(email).id;
                // A social id is stored for the new user, and the second Google sign-in lands
                // straight on home with the same USER_ID.
                assertFalse(state.user(email).socialId.isEmpty());
            }
            assertEquals(id, AppConfig.USER_ID);
            // Signing out leaves the social link on the server, so the next tap on the same
            // provider signs in rather than signs up.
            signOut(home);

            Activity again = continueWith(R.id.entrance_google);
            assertTrue(again instanceof MainActivityV2);
            assertEquals(id, AppConfig.USER_ID);
        } finally {
            System.clearProperty("laundry.social.email");
        }
    }

    @Test
    public void signUpWithFacebookAndAPhoneConfirmedBySmsCode() {
        MachineLink.install();
        String email = email(), phone = phone();
        System.setProperty("laundry.social.email", email);
        try {
            Activity next = continueWith(R.id.entrance_facebook);
            typeKeys(next, R.id.reg3th_reg_phone, phone);
            // Leaving the app and coming back keeps the number valid.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(next);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(next);
            // tv_rightText is the Next button in the title bar of this screen; it must still be
            // clickable after the pause and resume.
            View nextButton = ((com.sytavo.cscswlaundry.ui.NewBaseAcivity) next).tv_rightText;
            assertTrue(nextButton.isClickable());
            refusedKey("validateUser", false, nextButton::performClick, "Server error");
            refusedKey("validateUser", true, nextButton::performClick, "No Internet Connection");
            Activity codePage = clickNext(next);
            assertTrue(codePage instanceof RegistrationV3Activity);
            Activity home = enterCode(codePage, phone);
            assertTrue(home instanceof MainActivityV2);
            synchronized (state) {
                assertEquals(phone, state.user(email).phone);
                // Balance set on the server after sign-up; the second Facebook sign-in must show
                // it as "$12.34", proving the same account was loaded.
                state.user(email).balance = 1234;
            }
            assertEquals(email, AppConfig.USER_NAME);
            signOut(home);

            Activity again = continueWith(R.id.entrance_facebook);
            assertTrue(again instanceof MainActivityV2);
            assertTrue(Screens.await(() -> Screens.texts(again).contains("$12.34")));
        } finally {
            System.clearProperty("laundry.social.email");
        }
    }

    // ---- J31 ----

    @Test
    public void signOutEndsTheSessionAndLandsSignedOut() {
        MachineLink.install();
        String email = email();
        state.addUser(email, "secret1", phone(), "1");
        Activity home = Screens.signIn(Screens.start(), email, "secret1");
        // Saved so the old token can be sent after sign-out to check the server refuses it.
        String token = AppConfig.USER_TOKEN;
        Activity landing = signOut(home);
        // The message argument prints the actual screen if the landing is not the entrance screen.
        assertTrue(String.valueOf(landing), landing instanceof EntranceActivityV2);
        assertEquals("", AppConfig.USER_ID);
        assertEquals("", AppConfig.USER_TOKEN);
        // The server has ended the old session.
        AppConfig.USER_TOKEN = token;
        // An array so the anonymous callback can write to it; 0 means no reply yet and -1 a
        // transport failure.
        int[] code = {0};
        WbApiModule.getToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                code[0] = response.code();
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                code[0] = -1;
            }
        });
        assertTrue(Screens.await(() -> code[0] != 0));
        // 401 shows the session was ended on the server, not only cleared on the device.
        assertEquals(401, code[0]);
    }

    @Test
    public void anExpiredSessionSignsOutAfterTellingTheUser() {
        MachineLink.install();
        String email = email();
        state.addUser(email, "secret1", phone(), "1");
        // Signs in and closes home, leaving the signed-in user stored for the next launch.
        Screens.signIn(Screens.start(), email, "secret1").finish();
        synchronized (state) {
            // Revoking the user's sessions makes the stored token invalid; the new splash opens
            // home, which shows the session-expired dialog and then signs out.
            state.revokeSessions(state.user(email));
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.await(splash::isFinishing);
        Activity home = Screens.next(splash);
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains(home.getString(R.string.err_session_expired_title))));
        ShadowDialog.getLatestDialog().dismiss();
        Screens.await(home::isFinishing);
        assertTrue(Screens.next(home) instanceof EntranceActivityV2);
        assertEquals("", AppConfig.USER_ID);
    }

    // ---- helpers ----

    private static String email() {
        // For example "signin3-" followed by the nanosecond clock and "@example.com"; the counter
        // keeps two calls in the same nanosecond apart.
        return "signin" + (++serial) + "-" + System.nanoTime() + "@example.com";
    }

    private static String phone() {
        // "646" followed by the microsecond clock modulo 10,000,000, zero-padded to seven digits,
        // giving the 10 digits the forms require; a remainder of 42317 gives 6460042317.
        return "646" + String.format("%07d", (System.nanoTime() / 1000) % 10_000_000);
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within ms of simulated time; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Lets work posted in reaction to the new text run before the caller reads the screen.
        idle(0);
    }

    /** Types the text key by key at the cursor, as a keyboard does; a phone number shows formatted. */
    private static void typeKeys(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // Inserting each character at the selection end, after the field has been emptied, matches
        // how typing arrives, so a formatting watcher can reformat and move the cursor between
        // keys.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
        idle(0);
        // For 6460042317 the field must read "(646) 004-2317".
        assertEquals("(" + text.substring(0, 3) + ") " + text.substring(3, 6) + "-" + text.substring(6), field.getText().toString());
    }

    /**
     * While the API answers every call with 403 (and key renewal fails, if asked), the action ends in
     * the screen's failure message after one key renewal, the request sent at most twice.
     */
    private void refusedKey(String api, boolean renewalFails, Runnable action, String message) {
        // Counts taken before the action, so only requests caused by it are compared.
        int sent = Screens.calls(api), renewals = Screens.calls("getNewApiKey");
        synchronized (state) {
            // The server answers this API with 403 and, when renewalFails, key renewal with 500.
            state.failing.put(api, 403);
            if (renewalFails) {
                state.failing.put("getNewApiKey", 500);
            }
        }
        try {
            action.run();
            assertTrue(Screens.await(() -> Screens.dialogTexts().stream().anyMatch(t -> t.contains(message))));
            // When renewal succeeds the request is resent once with the new key, two sends; when
            // it fails there is no resend, one send; either way getNewApiKey is called exactly
            // once.
            assertEquals(renewalFails ? 1 : 2, Screens.calls(api) - sent);
            assertEquals(1, Screens.calls("getNewApiKey") - renewals);
        } finally {
            // Runs even when an assertion above fails, so the server answers normally again for
            // later steps.
            synchronized (state) {
                state.failing.remove(api);
                state.failing.remove("getNewApiKey");
            }
        }
        // Closes the error dialog so the next action starts with no dialog open.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the screen it opens, if any. */
    private static Activity click(Activity a, int id) {
        // Idles after the click so an Activity it starts is registered before Screens.next looks.
        a.findViewById(id).performClick();
        idle(0);
        // null when the click opened no screen.
        return Screens.next(a);
    }

    private static Activity awaitNext(Activity a) {
        List<Activity> got = new ArrayList<>();
        // Polls until Screens.next reports a screen; the list carries the first one out of the
        // lambda.
        Screens.await(() -> {
            Activity next = Screens.next(a);
            if (next != null) {
                got.add(next);
            }
            return !got.isEmpty();
        });
        // null if await gave up before any screen opened.
        return got.isEmpty() ? null : got.get(0);
    }

    /** Taps a provider's button on the landing screen; returns the screen it opens. */
    private static Activity continueWith(int button) {
        // Starts from a fresh landing screen every time, so it also serves for signing in again
        // after sign-out.
        Activity landing = Screens.start();
        landing.findViewById(button).performClick();
        return awaitNext(landing);
    }

    /** Presses "Next" in the title bar of the third-party sign-up screen. */
    private static Activity clickNext(Activity a) {
        ((com.sytavo.cscswlaundry.ui.NewBaseAcivity) a).tv_rightText.performClick();
        return awaitNext(a);
    }

    private Activity enterCode(Activity codePage, String phone) {
        // Nothing happens between the wrong code and the right one.
        return enterCode(codePage, phone, () -> { });
    }

    /** On the SMS code page: a wrong code shows the hint, then (after beforeRightCode) the texted code leads on. */
    private Activity enterCode(Activity codePage, String phone, Runnable beforeRightCode) {
        // Waits until the server holds a code for the number, which happens only after the app has
        // asked for the SMS.
        assertTrue(Screens.await(() -> { synchronized (state) { return state.smsCode(phone) != null; } }));
        String code;
        synchronized (state) {
            code = state.smsCode(phone);
        }
        // A code sure to differ from the real one: "1111" if the real code is "0000", otherwise
        // "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(codePage, R.id.vcv_bonus_code, wrong);
        // The wrong code must make tv_code_err visible with the code_err_hint text.
        assertTrue(Screens.await(() -> codePage.findViewById(R.id.tv_code_err).getVisibility() == View.VISIBLE
                && codePage.getString(R.string.code_err_hint).equals(text(codePage, R.id.tv_code_err))));
        beforeRightCode.run();
        type(codePage, R.id.vcv_bonus_code, code);
        // Each poll advances 500 ms of looper time, so delayed work after the right code runs
        // until the page finishes.
        Screens.await(() -> {
            idle(500);
            return codePage.isFinishing();
        });
        // The screen the code page opened, such as home.
        return Screens.next(codePage);
    }

    /**
     * Fires the drawer's sign-out item straight through the navigation menu, then returns the
     * screen that opens.
     */
    private static Activity signOut(Activity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_signout, 0);
        return awaitNext(home);
    }

}
