/*
 * Robolectric tests that drive the app's drawer features against the stub server reached through
 * Screens: referral pages, announcements, the Iterable inbox, help, feedback, about, service
 * requests and room status. Each test first calls newUser, which adds a fresh account to the
 * shared ServerState and installs a machine link with one machine or with none. It then reaches
 * home either through signIn or through home(), which signs in, finishes that screen and opens the
 * app again through SplashActivity as a stored user. drawer taps a menu item and returns the
 * screen that opened, and dialog and shows search what is visible. AppConfig statics, system
 * properties read as remote config, Iterable's message list and the server's failing map outlive a
 * test, so reset and the finally blocks put them back.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppMessage;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.CountDownActivity;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.ui.SplashActivity;
import com.sytavo.cscswlaundry.ui.announcement.AnnouncementsActivity;
import com.sytavo.cscswlaundry.ui.home.FreeLaundryActivity;
import com.sytavo.cscswlaundry.ui.home.ReferNeighborActivity;
import com.sytavo.cscswlaundry.ui.iterable.InAppIterableInboxActivity;
import com.sytavo.cscswlaundry.ui.room.RoomWebActivity;
import com.sytavo.cscswlaundry.ui.room.RoomsActivity;
import com.sytavo.cscswlaundry.ui.signIn.EntranceActivityV2;
import com.sytavo.stub.machine.LaundryMachine;
import com.sytavo.stub.server.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Referrals, announcements, inbox, help, feedback, about, service requests and room status. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * Static so that each account in the run gets a distinct email and phone; %03d pads the count,
     * so user 3's phone ends in 003.
     */
    private static int users;
    /**
     * The current test's account, read by signIn, again and problems.
     */
    private ServerState.User user;
    /**
     * Chooses what signIn waits for: the loaded portal version, or the prompt to set a location.
     */
    private boolean inRoom;

    /**
     * Runs after every test so that the next test starts from these defaults rather than from
     * whatever this test set.
     */
    @After
    public void reset() {
        System.clearProperty("remoteconfig.referral_program");
        System.clearProperty("remoteconfig.iterable_inbox");
        System.clearProperty("remoteconfig.testCrash");
        AppConfig.referral_program = "";
        AppConfig.HOME_ITERABLE_INBOX = "false";
        AppConfig.uniqueID = "";
        ConfigManager.removeUserInfo();
        CountDownActivity.closeTime();
        // Drops the messages the inbox test put into Iterable's in-app list.
        IterableApi.getInstance().getInAppManager().getMessages().clear();
        // Runs pending main-looper tasks now, so none of them fire during the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new user with the given balance; the demo location's machine is in reach when inRoom. */
    private ServerState.User newUser(int cents, boolean inRoom) {
        this.inRoom = inRoom;
        // The machine reports the demo location; ULN and room id are set below so that flows
        // reading them find values.
        LaundryMachine machine = new LaundryMachine("01", ServerState.DEMO_SRC, "A1B2C3", "001");
        machine.uln = "ULN-4471";
        machine.roomId = "R0101";
        // An empty array leaves no machine in reach, which is the not-in-room case.
        MachineLink.install(inRoom ? new LaundryMachine[] {machine} : new LaundryMachine[0]);
        // The pre-incremented counter makes the email and phone unique for this test.
        user = Screens.server().state().addUser("community" + (++users) + "@example.com", "secret1",
                String.format("3125550%03d", users), "1");
        // The balance is in cents, so 500 shows as $5.00.
        user.balance = cents;
        return user;
    }

    /** Signs the user in from the app's start; waits until home has loaded the laundry location. */
    private Activity signIn() {
        Activity home = Screens.signIn(Screens.start(), user.email, "secret1");
        // Waits for the portal version that the demo location yields, or, with no machine in
        // reach, for home's prompt to set a location.
        Screens.await(() -> inRoom ? "2600".equals(AppConfig.LAUNDRY_PORTAL_VERSION) : shows(home, "Set your laundry location"));
        return home;
    }

    /** Signs in, then opens the app again: home of a stored user, its drawer set for the location. */
    private Activity home() {
        // Finishing the first home makes again() start from SplashActivity, which takes the
        // stored-user path rather than the sign-in path.
        signIn().finish();
        return again();
    }

    /** The app opened again by the signed-in user: home, its drawer set for the location. */
    private Activity again() {
        // setup() runs create, start and resume, so the splash screen begins its routing at once.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash screen has finished, so that Screens.next returns the screen it
        // started.
        Screens.await(splash::isFinishing);
        Activity home = Screens.next(splash);
        // Home is ready once the user's email is among its texts.
        Screens.await(() -> Screens.texts(home).contains(user.email));
        return home;
    }

    /** Taps a shown drawer item as the user would; returns the screen it opened, or null. */
    private static Activity drawer(Activity screen, int itemId) {
        // The item is looked up in the real NavigationView menu, so an item hidden for this user
        // is still found and the next line can assert on it.
        MenuItem item = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        // Fails the test when the item is hidden, rather than invoking an item the user could not
        // tap.
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Null when the item answers with a dialog instead of a screen, as with an empty inbox or
        // a missing location.
        return Screens.next(screen);
    }

    /** The shown dialog whose texts contain the given text, or null. */
    private static Dialog dialog(String text) {
        // ShadowDialog keeps every dialog ever shown, so the isShowing check skips dismissed ones.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static String texts(Dialog dialog) {
        // Reads from the window's decor view, because a dialog is not part of any activity's view
        // tree.
        return String.join("\n", Screens.texts(dialog.getWindow().getDecorView()));
    }

    private static boolean shows(Activity screen, String text) {
        // Joining with newlines lets a single expected string span several views, as in the room
        // status lines.
        return String.join("\n", Screens.texts(screen)).contains(text);
    }

    /**
     * The PostingWebView shadow replaces Robolectric's WebView shadow, so the page's postUrl call
     * is captured.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void referDrawerItemOpensReferralPageForTheUser() throws Exception {
        newUser(0, true);
        Activity refer = drawer(home(), R.id.nav_refer);
        assertTrue(refer instanceof ReferNeighborActivity);
        assertTrue(Screens.texts(refer).contains("Get Free Laundry"));
        PostingWebView page = Shadow.extract(refer.findViewById(R.id.webView1));
        // The referral page is reached by posting to the mobile access endpoint rather than by
        // loading a URL.
        assertEquals(AppConfig.WASHBOARD_URL + "/auth/mobile_access", page.postedUrl);
        // The server answers the WebView's post with this user's referral page.
        HttpURLConnection http = (HttpURLConnection) new URL(page.postedUrl).openConnection();
        // The shadow does no networking, so the test replays the captured post body itself to see
        // what the server would send back.
        http.setDoOutput(true);
        http.getOutputStream().write(page.postedData);
        String html = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Share your referral code <b>" + user.id + "</b>"));

        // From a page linked on the referral page, Back returns to the referral page and the screen stays.
        page.pushEntryToHistory(AppConfig.WASHBOARD_URL + "/tenant/referral");
        // Two history entries let Back go to the earlier one, the referral page.
        page.pushEntryToHistory(AppConfig.WASHBOARD_URL + "/help");
        refer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        refer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back is consumed by WebView history rather than finishing the screen.
        assertFalse(refer.isFinishing());
        assertTrue(((WebView) refer.findViewById(R.id.webView1)).getUrl().endsWith("/tenant/referral"));
    }

    @Test
    public void nativeReferralScreenShowsServerCountAndBonusAndSharesLink() {
        // This remote-config value selects the native FreeLaundryActivity in place of the web
        // referral page.
        System.setProperty("remoteconfig.referral_program", "native");
        ServerState.User referrer = newUser(0, true);
        Activity home = home();
        ServerState.User neighbour = Screens.server().state().addUser("neighbour" + users + "@example.com", "secret1", null, "1");
        // A neighbour referred by this user and marked as counted, so the server reports one
        // successful referral.
        neighbour.referredBy = referrer.id;
        neighbour.referralMarked = true;

        Activity refer = drawer(home, R.id.nav_refer);
        assertTrue(refer instanceof FreeLaundryActivity);
        assertTrue(Screens.await(() -> shows(refer, "$5.00 in free laundry")));
        // The count shown is the server's count of marked referrals.
        assertEquals("1", ((TextView) refer.findViewById(R.id.tv_success)).getText().toString());
        assertEquals(View.GONE, refer.findViewById(R.id.ll_free_money).getVisibility());

        // Robolectric's clock starts near zero; the user taps Share a moment after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Share is tapped after one simulated second, because the clock starts near zero.
        refer.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text carries the referral link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("referring_uid=" + referrer.id));
    }

    @Test
    public void referredUserSeesWhenTheSignUpBonusWasClaimed() {
        System.setProperty("remoteconfig.referral_program", "native");
        ServerState.User referred = newUser(500, true);
        // A 500-cent bonus is shown as $5.00, and the stored time is shown in the abbreviated
        // month form the assertion expects.
        referred.signUpBonus = 500;
        referred.bonusTime = "2026-04-07 10:15:00";
        Activity refer = drawer(home(), R.id.nav_refer);
        assertTrue(Screens.await(() -> shows(refer, "$5.00 Sign Up Bonus was\nclaimed on Apr. 7, 2026")));
    }

    @Test
    public void referrerAcceptsBonusAndBalanceGoesUpOnce() {
        // A pending bonus of 500 on a balance of 1000: accepting should give 1000 + 500 = 1500
        // cents, shown as $15.00.
        newUser(1000, true).pendingBonus = 500;
        Activity home = signIn();
        assertTrue(Screens.await(() -> dialog("Thanks for your referral") != null));
        AlertDialog bonus = (AlertDialog) dialog("Your account has been awarded a bonus balance of $5.00 .");
        bonus.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$15.00")));
        // Server threads change the user, so the fields are read under the state's lock.
        synchronized (Screens.server().state()) {
            assertEquals(1500, user.balance);
            // The pending bonus is cleared, so it cannot be awarded a second time.
            assertEquals(0, user.pendingBonus);
        }
    }

    @Test
    public void newAnnouncementsShowOnceAndAllAreListed() {
        newUser(0, true);
        ServerState state = Screens.server().state();
        int count;
        synchronized (state) {
            // The number of announcements is read under the lock, because the server may be
            // reading the same list.
            count = state.announcements.size();
        }
        Activity home = signIn();
        assertTrue(Screens.await(() -> dialog("New dryers") != null));
        Dialog all = dialog("New dryers");
        // Several new announcements are paged as "1 of n", and OK moves to the next page.
        assertTrue(texts(all), texts(all).contains("1 of " + count));
        all.findViewById(R.id.tv_ok).performClick();
        assertTrue(texts(all), texts(all).contains("2 of " + count));
        state.announce("Laundry room closed", "Closed on Monday for cleaning.", "2099-01-01 08:00:00");
        try {
            home.finish();
            Activity again = again();
            assertTrue(Screens.await(() -> dialog("Laundry room closed") != null));
            // On the next start only the new announcement is unseen, so it shows alone, without
            // the page counter.
            assertFalse(texts(dialog("Laundry room closed")).contains(" of "));
            Activity list = drawer(again, R.id.nav_announcement);
            assertTrue(list instanceof AnnouncementsActivity);
            assertTrue(Screens.await(() -> shows(list, "Welcome") && shows(list, "Laundry room closed")));
        } finally {
            // The added announcement is removed from the shared server state, so other tests see
            // the original count.
            synchronized (state) {
                state.announcements.removeIf(m -> "Laundry room closed".equals(m.get("title")));
            }
        }
    }

    @Test
    public void inboxOpensWithMessagesElseSaysNoneSaved() {
        // Turns on the inbox drawer item.
        System.setProperty("remoteconfig.iterable_inbox", "true");
        newUser(0, true);
        Activity home = home();
        // With no messages the item opens no screen; it shows the dialog checked on the next line.
        assertNull(drawer(home, R.id.nav_inbox));
        assertNotNull(dialog("No saved messages"));

        // Iterable delivers two messages to the user's inbox.
        List<IterableInAppMessage> messages = IterableApi.getInstance().getInAppManager().getMessages();
        // Messages are added straight to the manager's list, so the inbox reads them without a
        // server.
        messages.add(new IterableInAppMessage("Free dryers on Sunday", "Every dryer runs free this Sunday."));
        messages.add(new IterableInAppMessage("New washers", "Your room has two new washers."));
        Activity inbox = drawer(home, R.id.nav_inbox);
        assertTrue(inbox instanceof InAppIterableInboxActivity);
        assertTrue(Screens.await(() -> shows(inbox, "Free dryers on Sunday") && shows(inbox, "New washers")));
        assertFalse(shows(inbox, "No saved messages"));

        // A closed screen shows no more in-app messages: its 20-second round ends with it.
        int unread = IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(inbox);
        // 21 seconds is one more than the 20-second round, so a round left running would already
        // have shown a message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(unread, IterableApi.getInstance().getInAppManager().getUnreadInboxMessagesCount());
    }

    @Test
    public void helpLoadsTheServersHelpPage() {
        newUser(0, true);
        Activity help = drawer(home(), R.id.nav_help);
        WebView page = help.findViewById(R.id.webView1);
        assertTrue(Screens.await(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/help"));

        // A mail link on a phone with no mail app leaves the help page open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing can handle throws, like a
        // phone with no mail app.
        try {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com");
        } finally {
            // Restored in finally, so later tests can start activities that have no handler.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertFalse(help.isFinishing());
    }

    @Test
    public void helpRenewsTheKeyOnceThenStops() {
        newUser(0, true);
        Activity home = home();
        ServerState state = Screens.server().state();
        try {
            // The key renewal fails: no second request, and the spinner is hidden.
            int links = Screens.calls("getHelpLink");
            // The failing map makes the server answer these calls with the given HTTP codes.
            synchronized (state) {
                state.failing.put("getHelpLink", 403);
                state.failing.put("getNewApiKey", 500);
            }
            Activity help = drawer(home, R.id.nav_help);
            assertTrue(Screens.await(() -> help.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
            // One help-link call in total: the 403 led to a key renewal that failed, and the link
            // was not asked again.
            assertEquals(links + 1, Screens.calls("getHelpLink"));

            // A new key, then a second 403: the link was asked twice and the spinner is hidden.
            synchronized (state) {
                state.failing.remove("getNewApiKey");
            }
            // The count from the first visit plus two calls: the link returns 403, the key is
            // renewed, the link returns 403 again, and the screen stops.
            Activity again = drawer(help, R.id.nav_help);
            assertTrue(Screens.await(() -> Screens.calls("getHelpLink") == links + 3
                    && again.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        } finally {
            // Cleared in finally, because the failing map is shared by every test that uses this
            // server.
            synchronized (state) {
                state.failing.remove("getHelpLink");
                state.failing.remove("getNewApiKey");
            }
        }
    }


    @Test
    public void feedbackRefusesEmptyTextAndSendsTrimmedText() {
        newUser(0, true);
        Activity feedback = drawer(home(), R.id.nav_feedback);
        feedback.findViewById(R.id.submit).performClick();
        assertNotNull(dialog("You must enter the description"));

        ((EditText) feedback.findViewById(R.id.et_content)).setText("  Dryer 3 is noisy \n");
        // The counter counts untrimmed text: 2 spaces + 16 characters + 1 space + 1 newline = 20.
        assertTrue(Screens.texts(feedback).contains("(20/400)"));
        ConnectivityManager network = feedback.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Idling lets the app see the connectivity change before Submit is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        feedback.findViewById(R.id.submit).performClick();
        assertNotNull(dialog("Please check your internet"));
        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idle();
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(Screens.await(() -> feedback.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE));
        synchronized (Screens.server().state()) {
            // The server stores the description with the surrounding whitespace removed.
            assertTrue(Screens.server().state().feedback.contains(Map.of("user_id", user.id, "text", "Dryer 3 is noisy")));
        }
        // After the thank-you message, the screen moves on to MainActivityV2 within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Screens.next(feedback) instanceof MainActivityV2);
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyAndTerms() {
        newUser(0, true);
        Activity about = drawer(home(), R.id.nav_about);
        assertTrue(Screens.texts(about).contains("Version 2.10.1"));
        // The delete button stays hidden unless the testCrash remote-config property is set.
        assertEquals(View.GONE, about.findViewById(R.id.delete).getVisibility());
        about.findViewById(R.id.privacy).performClick();
        WebView privacy = Screens.next(about).findViewById(R.id.comm_webview);
        assertEquals("file:///android_asset/cleanpay_privacy_policy_english.html", shadowOf(privacy).getLastLoadedUrl());
        about.findViewById(R.id.terms).performClick();
        WebView terms = Screens.next(about).findViewById(R.id.comm_webview);
        assertEquals("file:///android_asset/cleanpay_terms_and_conditions_english.html", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void hiddenDeviceIdDeletionShowsServersRefusalElseSignsOut() {
        // Setting this property reveals the about screen's hidden device ID deletion.
        System.setProperty("remoteconfig.testCrash", "1");
        newUser(0, true).appToken = "device-" + users;
        Activity about = drawer(home(), R.id.nav_about);
        assertTrue(Screens.await(() -> about.findViewById(R.id.delete).getVisibility() == View.VISIBLE));
        // An ID the server does not know makes the server refuse, and the refusal is shown as a
        // toast.
        AppConfig.uniqueID = "unregistered-device";
        about.findViewById(R.id.delete).performClick();
        assertTrue(Screens.await(() -> "This device ID is not registered".equals(ShadowToast.getTextOfLatestToast())));

        // Using the user's own token, the server clears it and the app signs out to the entrance
        // screen.
        AppConfig.uniqueID = user.appToken;
        about.findViewById(R.id.delete).performClick();
        assertTrue(Screens.await(() -> user.appToken.isEmpty() && AppConfig.USER_ID.isEmpty()));
        assertTrue(Screens.await(() -> Screens.next(about) instanceof EntranceActivityV2));
    }

    @Test
    public void serviceRequestIsSentElseQueuedAndSentAfterHomeKey() {
        newUser(0, true);
        Activity form = drawer(home(), R.id.nav_service_request);
        form.findViewById(R.id.service_request_submit).performClick();
        // The machine number is checked before anything is sent.
        assertNotNull(dialog("Please enter the machine number."));

        ((EditText) form.findViewById(R.id.service_request_machine)).setText("001");
        ((EditText) form.findViewById(R.id.service_request_description)).setText("Door will not open");
        form.findViewById(R.id.service_request_submit).performClick();
        assertTrue(Screens.await(() -> dialog("Your service request has been sent") != null));
        // Each record holds the room, the location, the machine number, the problem type the form
        // starts with (the test never picks one) and the description.
        assertTrue(problems().toString(), problems().stream().anyMatch(p -> p.get("f0").equals("101")
                && p.get("f1").equals(ServerState.DEMO_SRC) && p.get("f2").equals("001")
                && p.get("f3").equals("Machine will not start") && p.get("f4").equals("Door will not open")));

        ConnectivityManager network = form.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, the request is queued instead of sent.
        shadowOf(network).setActiveNetworkInfo(null);
        ((EditText) form.findViewById(R.id.service_request_machine)).setText("002");
        form.findViewById(R.id.service_request_submit).performClick();
        assertNotNull(dialog("will be sent when you are back online"));
        // The queued request is kept by ConfigManager, with fields separated by ":::".
        assertTrue(ConfigManager.getMyRequestService().contains(":::002:::"));

        shadowOf(network).setActiveNetworkInfo(online);
        // The home-key broadcast makes the app send the queued request.
        form.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(Screens.await(() -> problems().stream().anyMatch(p -> p.get("f2").equals("002"))));
        // The queue is emptied once the request has been sent.
        assertTrue(Screens.await(() -> ConfigManager.getMyRequestService().isEmpty()));
    }

    private List<Map<String, String>> problems() {
        // The server's shared list is copied under the lock, so the caller's stream assertions run
        // without holding it.
        List<Map<String, String>> mine = new ArrayList<>();
        synchronized (Screens.server().state()) {
            for (Map<String, String> p : Screens.server().state().problems) {
                if (p.get("user_id").equals(user.id)) {
                    mine.add(p);
                }
            }
        }
        return mine;
    }

    @Test
    public void roomStatusListsTheRoomsWithTheirFreeMachines() {
        newUser(0, true);
        Activity rooms = drawer(home(), R.id.nav_roomstatus);
        assertTrue(rooms instanceof RoomWebActivity);
        // The web room list shows each room's free washers and dryers out of its total.
        assertTrue(Screens.await(() -> shows(rooms, "Building A Basement\nWashers: 4 of 6 available\nDryers: 5 of 6 available")));
        assertTrue(shows(rooms, "Building B Laundry\nWashers: 4 of 4 available\nDryers: 1 of 4 available"));

        // The user opens the app in a room whose location is on an older portal: the native room list.
        MachineLink.install(new LaundryMachine("01", ServerState.OLD_PORTAL_SRC, "C7D8E9", "001"));
        // Reopening the app with the older-portal machine in reach loads that location's portal
        // version.
        Activity home = again();
        assertTrue(Screens.await(() -> "2050".equals(AppConfig.LAUNDRY_PORTAL_VERSION)));
        Activity list = drawer(home, R.id.nav_roomstatus);
        // The class is compared exactly, so only RoomsActivity itself passes.
        assertEquals(RoomsActivity.class, list.getClass());
        assertTrue(Screens.await(() -> shows(list, "Birch Lane Lower Level\nWashers: 1 of 2 available\nDryers: 0 of 2 available")));
    }

    @Test
    public void roomStatusNeedsALaundryLocation() {
        // The saved location is the built-in default, and no machine is in reach.
        ConfigManager.saveSrc(AppConfig.HARDCODE_SRC);
        newUser(0, false);
        assertNull(drawer(home(), R.id.nav_roomstatus));
        // Room status needs a reachable laundry room, so the item gives this dialog instead of a
        // screen.
        assertNotNull(dialog("You need to connect to your laundry room"));
    }

    /** Records what a WebView posts: Robolectric's own WebView shadow keeps only loaded URLs. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Left package-private so the test reads the captured post directly.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }
}
