/*
 * Tests the home screen and machine starts over Bluetooth with Robolectric, against a local server
 * and simulated LaundryMachine readers. Each test makes a new server user with a balance in cents,
 * installs a MachineLink with the given machines, and signs in through the app. It then drives
 * home's number entry, QR scan, pulse, cycle and add-time dialogs by tapping views in the latest
 * shown dialog. Results are checked on screen and in the user's balance and usage count, read
 * under the server state lock. @Before clears the saved user, room and count-down, and @After
 * restores the network.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.CountDownActivity;
import com.sytavo.cscswlaundry.ui.MainActivityV2;
import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.ui.home.CycleStatusActivity;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.stub.machine.LaundryMachine;
import com.sytavo.stub.server.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home screen and machine starts over Bluetooth, against the server and machine stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest {
    /**
     * Gives each user a distinct email and phone; the phone ends in two digits, so user 3 gets
     * 2125557103.
     */
    private static int users;
    /**
     * The user of the current test; user() replaces it, and home(), assertSpent and several tests
     * read it.
     */
    private ServerState.User user;
    /**
     * Kept from home() so a test can drop the Bluetooth link mid-exchange.
     */
    private MachineLink link;

    /** No user or room is left from another test: each test starts as a new phone user. */
    @Before
    public void signedOut() {
        ConfigManager.removeUserInfo();
        ConfigManager.saveUsedRoomId("");
        CountDownActivity.closeTime();
    }

    @After
    public void idle() {
        // Tests that go offline would otherwise leave the next test with no active network.
        setOnline(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reader of the demo room (its SRC, ULN and room id as the server holds them). */
    private static LaundryMachine machine(String number) {
        // Every machine() call passes the same first three arguments, so tests with two machines
        // tell them apart only by number.
        LaundryMachine m = new LaundryMachine("01", ServerState.DEMO_SRC, "A1B2C3", number);
        m.uln = "ULN-4471";
        m.roomId = "R0101";
        return m;
    }

    private ServerState.User user(int cents) {
        String email = "machine" + (++users) + "@example.com";
        user = Screens.server().state().addUser(email, "secret1", String.format("21255571%02d", users), "1");
        // Cents: 1250 shows as $12.50.
        user.balance = cents;
        return user;
    }

    /** The user signs in through the app with the machines in reach; returns home. */
    private Activity home(LaundryMachine... machines) {
        // Installed before sign-in, so the machines are in reach when home loads.
        link = MachineLink.install(machines);
        Activity home = Screens.signIn(Screens.start(), user.email, "secret1");
        // Home has loaded once the balance appears in Utils.formatMoney's format.
        assertTrue(Screens.await(() -> Screens.texts(home).contains(Utils.formatMoney(String.valueOf(user.balance)))));
        // The operator's announcements open once for a new user; read past them.
        assertTrue(Screens.await(() -> shown() != null && shown().findViewById(R.id.tv_message_number) != null));
        shown().dismiss();
        return home;
    }

    /** Types the machine number in the home's entry dialog. */
    private static void enterNumber(Activity home, String number) {
        home.findViewById(R.id.ll_enter_number).performClick();
        // Right after the click, the entry dialog is the latest dialog.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.item_input_vendorid)).setText(number);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts the machine by its typed number at its shown price. */
    private static void start(Activity home, String number) {
        enterNumber(home, number);
        // The bottom sheet shows the price, and OK confirms it.
        tap(R.id.btn_bottomsheet_ok);
        awaitStarted();
    }

    /** Waits for a shown dialog holding the view, and taps it. */
    private static void tap(int id) {
        assertTrue(Screens.await(() -> shown() != null && shown().findViewById(id) != null));
        shown().findViewById(id).performClick();
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing counts as none, so waits do not pass on a
        // dismissed dialog.
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits until the shown dialog's texts contain the text. */
    private static void awaitDialog(String text) {
        // The await's result is ignored; the assert below fails with the texts actually found as
        // its message.
        Screens.await(() -> shown() != null && Screens.texts(shown().getWindow().getDecorView()).contains(text));
        List<String> out = shown() == null ? new ArrayList<>() : Screens.texts(shown().getWindow().getDecorView());
        assertTrue(out.toString(), out.contains(text));
    }

    private static void awaitStarted() {
        assertTrue(Screens.await(() -> "Started Successfully".equals(ShadowToast.getTextOfLatestToast())));
        // Cleared so the next awaitStarted cannot match this toast.
        ShadowToast.reset();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Online means a connected Wi-Fi network; offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void assertSpent(int balance, int usages) {
        // Locked so the check does not read while a server thread is changing the user.
        synchronized (Screens.server().state()) {
            assertEquals(balance, user.balance);
            assertEquals(usages, user.usages.size());
        }
    }

    // ---- J8 home ----

    @Test
    public void homeShowsRoomFoundByReaderAndRefreshesBalance() {
        // Not a machine() reader: its SMALL_SRC leads home to a different room, whose name and
        // free counts the server holds.
        LaundryMachine reader = new LaundryMachine("01", ServerState.SMALL_SRC, "D4E5F6", "007");
        user(1250);
        Activity home = home(reader);
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Washers: 2 of 3 available\nDryers: 3 of 3 available")));
        List<String> shown = Screens.texts(home);
        assertTrue(shown.toString(), shown.contains(user.email));
        assertTrue(shown.toString(), shown.contains("Cedar Hall Ground Floor"));

        synchronized (Screens.server().state()) {
            // Changed on the server, and only a pull-to-refresh shows it as $20.00.
            user.balance = 2000;
        }
        ((SmartRefreshLayout) home.findViewById(R.id.smartRrefreshLayout)).autoRefresh();
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$20.00")));

        // The server refuses to store the room found: the refresh still ends.
        ServerState state = Screens.server().state();
        int uploads = Screens.calls("uploadUserInfo");
        synchronized (state) {
            // Every uploadUserInfo call answers 500 until the finally block removes the entry.
            state.failing.put("uploadUserInfo", 500);
        }
        try {
            SmartRefreshLayout refresh = home.findViewById(R.id.smartRrefreshLayout);
            // autoRefresh returns whether it started a refresh; awaiting it here waits out any
            // refresh still running, and the same call at the end proves the failed one ended.
            assertTrue(Screens.await(refresh::autoRefresh));
            assertTrue(Screens.await(() -> Screens.calls("uploadUserInfo") > uploads));
            // The progress bar is hidden again, so the failure did not leave loading stuck.
            assertTrue(Screens.await(() -> home.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE));
            assertTrue(Screens.await(refresh::autoRefresh));
        } finally {
            synchronized (state) {
                state.failing.remove("uploadUserInfo");
            }
        }
    }

    @Test
    public void homeRenewsAnExpiredKeyForTheAccountOnReturnFromMyAccount() {
        user(1250);
        Activity home = home(machine("012"));
        // My Account is opened for a result; the test takes its intent without running that
        // screen.
        home.findViewById(R.id.ll_account).performClick();
        Intent account = shadowOf(home).getNextStartedActivityForResult().intent;
        synchronized (Screens.server().state()) {
            // Expired while the user is away, so the reload on return has to renew the key before
            // it can show $20.00.
            Screens.server().state().expireApiKeys();
            user.balance = 2000;
        }
        shadowOf(home).receiveResult(account, Activity.RESULT_OK, null);
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$20.00")));

        // Refused again right after the renewal: one renewal, and the progress ends.
        ServerState state = Screens.server().state();
        int keys = Screens.calls("getNewApiKey");
        synchronized (state) {
            // getAccountInfo answers 403 even after the key is renewed.
            state.failing.put("getAccountInfo", 403);
        }
        try {
            home.findViewById(R.id.ll_account).performClick();
            Intent again = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(again, Activity.RESULT_OK, null);
            assertTrue(Screens.await(() -> home.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE));
            // Exactly one renewal: the app does not keep renewing when the retry is refused too.
            assertEquals(keys + 1, Screens.calls("getNewApiKey"));
        } finally {
            synchronized (state) {
                state.failing.remove("getAccountInfo");
            }
        }
    }

    // ---- J10 typed number (and the rules every start rests on) ----

    @Test
    public void typedNumberStartsMachineAndServerHoldsSpend() {
        user(1250);
        Activity home = home(machine("012"));
        // Typing 12 finds the machine numbered "012".
        enterNumber(home, "12");
        // Its price of 150 cents shows as $1.50; 1250 − 150 = 1100 is then shown as $11.00.
        awaitDialog("$1.50");
        tap(R.id.btn_bottomsheet_ok);
        awaitStarted();
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$11.00")));
        List<String> shown = Screens.texts(home);
        assertTrue(shown.toString(), shown.contains("Washer 012"));
        assertTrue(shown.toString(), shown.contains("Building A Basement"));
        assertSpent(1100, 1);
        synchronized (Screens.server().state()) {
            // The start also records a coin collection tagged with this user's id.
            assertTrue(Screens.server().state().coinCollections.stream().anyMatch(c -> user.id.equals(c.get("user_id"))));
        }
    }

    @Test
    public void typedNumberRefusesEmptyAndOutOfRange() {
        user(1250);
        Activity home = home(machine("012"));
        // An empty entry gets its own message rather than the one for a wrong number.
        enterNumber(home, "");
        awaitDialog("Enter the number found on the machine.");
        shown().dismiss();
        // The entry opens again after each refusal.
        assertTrue(Screens.await(() -> shown() != null && shown().findViewById(R.id.item_input_vendorid) != null));
        shown().dismiss();
        // A number of more digits than an int holds is refused the same way.
        for (String number : new String[] {"256", "12345678901"}) {
            enterNumber(home, number);
            awaitDialog("Check the Machine Number and try again");
            shown().dismiss();
            assertTrue(Screens.await(() -> shown() != null && shown().findViewById(R.id.item_input_vendorid) != null));
            shown().dismiss();
        }
        // No refusal charged the user or recorded a usage.
        assertSpent(1250, 0);
    }

    @Test
    public void priceChangedOnMachineIsAskedAgain() {
        LaundryMachine m = machine("012");
        user(1250);
        Activity home = home(m);
        enterNumber(home, "12");
        awaitDialog("$1.50");
        // Changed on the machine after the price was shown; OK then shows $1.75 to confirm instead
        // of starting.
        m.price = 175;
        tap(R.id.btn_bottomsheet_ok);
        awaitDialog("$1.75");
        tap(R.id.btn_bottomsheet_ok);
        awaitStarted();
        // 1250 − 175 = 1075: the confirmed second price is the one charged.
        assertSpent(1075, 1);
    }

    // ---- J9 QR ----

    @Test
    public void scannedQrStartsMachineBySerial() {
        user(1250);
        Activity home = home(machine("012"));
        home.findViewById(R.id.ll_scan_code).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        // The result goes under Intents.Scan.RESULT, the key the scanner library uses, and is fed
        // straight back as the scan result.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "CSC<0000000001A1B2C3>"));
        awaitDialog("$1.50");
        tap(R.id.btn_bottomsheet_ok);
        awaitStarted();
        assertSpent(1100, 1);

        // Bluetooth switched on from the scan's prompt: a code with no machine does not reach the
        // machine of the last scan.
        BluetoothAdapter adapter = home.getSystemService(BluetoothManager.class).getAdapter();
        // With Bluetooth off, the scan button first asks to enable it; the test takes that
        // request, turns Bluetooth on, answers OK, and then gets the scanner's request.
        shadowOf(adapter).setEnabled(false);
        home.findViewById(R.id.ll_scan_code).performClick();
        Intent enable = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(adapter).setEnabled(true);
        shadowOf(home).receiveResult(enable, Activity.RESULT_OK, null);
        scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "no machine here"));
        awaitDialog("Please scan valid QR Code");
    }

    @Test
    public void qrWithoutValidMachineIsRefused() {
        user(1250);
        Activity home = home(machine("012"));
        // Both payloads get the same refusal, and neither is charged.
        for (String qr : new String[] {"CSC<01a>", "no machine here"}) {
            home.findViewById(R.id.ll_scan_code).performClick();
            Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
            awaitDialog("Please scan valid QR Code");
            shown().dismiss();
        }
        assertSpent(1250, 0);
    }

    // ---- J11 pulses ----

    @Test
    public void pulseMachineChargesChosenPulses() {
        LaundryMachine m = machine("020");
        // A pulse machine at 25 cents a pulse.
        m.type = LaundryMachine.PULSE;
        m.price = 25;
        user(1250);
        Activity home = home(m);
        enterNumber(home, "20");
        // From 1 to 30 pulses: below one stays one.
        tap(R.id.btn_minus);
        awaitDialog("$0.25");
        tap(R.id.btn_add);
        tap(R.id.btn_add);
        // Two adds from one pulse give three pulses: 3 × 25 = 75 cents.
        awaitDialog("$0.75");
        tap(R.id.btn_pulse_ok);
        awaitStarted();
        // 1250 − 75 = 1175.
        assertSpent(1175, 1);
    }

    // ---- J12 cycle card ----

    @Test
    public void cycleCardMachineWaitsForTheCycleChosenOnIt() {
        LaundryMachine m = machine("030");
        // With price -1 and flags 0x02, the app shows the select-a-cycle message instead of a
        // price.
        m.price = -1;
        m.flags = 0x02;
        user(1250);
        Activity home = home(m);
        enterNumber(home, "30");
        awaitDialog("Select a cycle and press Start on the machine.");
        // The sheet stays until the user picks a cycle on the machine; GP is polled every 2 s.
        m.price = 200;
        m.flags = 0x04;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitDialog("$2.00");
        tap(R.id.btn_bottomsheet_ok);
        awaitStarted();
        // 1250 − 200 = 1050.
        assertSpent(1050, 1);
    }

    // ---- J13 add time ----

    @Test
    public void addTimeTopsUpRunningMachine() {
        LaundryMachine m = machine("040");
        // Add time on this machine gives 15 minutes.
        m.topOffMinutes = 15;
        user(1250);
        Activity home = home(m);
        start(home, "40");
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Add Time")));
        home.findViewById(R.id.item_tv_add_time).performClick();
        awaitDialog("15");
        // Runs two seconds of scheduled work before OK is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(R.id.btn_bottomsheet_ok);
        awaitStarted();
        // The machine's own count after the 15 added minutes.
        assertEquals(45, m.remainingMinutes);
        // Two usages: 1250 − 150 for the start − 150 for the added time = 950.
        assertSpent(950, 2);
    }

    // ---- J14 remaining time ----

    @Test
    public void runningMachineCountsDownOnHomeAndCycleStatus() {
        user(1250);
        Activity home = home(machine("012"));
        start(home, "12");
        // Ten minutes of looper time pass, and the count shows 19 min.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        List<String> shown = Screens.texts(home);
        assertTrue(shown.toString(), shown.contains("Washer 012") && shown.contains("19 min"));

        ((MainActivityV2) home).onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_cycle));
        Activity status = Screens.next(home);
        assertTrue(status instanceof CycleStatusActivity);
        shown = Screens.texts(status);
        assertTrue(shown.toString(), shown.contains("Room Name: Building A Basement") && shown.contains("19 min"));
        // Twenty more minutes take the cycle past its end, so the status shows Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(Screens.texts(status).toString(), Screens.texts(status).contains("Done"));
    }

    // ---- J33 referral, J39 rating ----

    @Test
    public void referredUsersFirstStartCountsForReferrer() {
        ServerState.User referrer = user(0);
        // The user made second becomes the test's user, and referredBy links it to the first
        // user's id.
        user(1250).referredBy = referrer.id;
        Activity home = home(machine("012"));
        start(home, "12");
        // Polls until the server marks the referral after this user's first start.
        assertTrue(Screens.await(() -> user.referralMarked));
        synchronized (Screens.server().state()) {
            assertTrue(referrer.pendingBonus > 0);
        }
    }

    @Test
    public void ratingIsAskedAfterEvery32ndStart() {
        user(1250);
        Activity home = home(machine("012"));
        // Seeded to 31 so that this start is the 32nd and asks for a rating.
        ConfigManager.saveSuccTimes(31);
        start(home, "12");
        awaitDialog("Are you enjoying " + home.getString(R.string.app_name) + "?");
        assertEquals(32, ConfigManager.getSuccTimes());
    }

    // ---- offline starts ----

    @Test
    public void offlineStartIsQueuedAndItsSpendAppliedOnceBackOnline() {
        LaundryMachine other = machine("027");
        other.price = 225;
        user(1250);
        Activity home = home(machine("012"), other);
        // Offline from here: the machines still start, but no spend reaches the server.
        setOnline(false);
        start(home, "12");
        start(home, "12");
        start(home, "27");
        // 1250 − 150 − 150 − 225 = 725, shown locally as $7.25.
        assertTrue(Screens.texts(home).contains("$7.25"));
        // The queued spend is kept in the app's file until the app is online again.
        assertTrue(Utils.readStringFromFile().contains("UPDATE-"));
        assertSpent(1250, 0);

        setOnline(true);
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        // Robolectric sends no connectivity broadcast on its own, so the app's receiver is
        // triggered by hand with the network info attached.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", cm.getActiveNetworkInfo()));
        // The file going back to "{}" shows that the queue was sent and emptied.
        assertTrue(Screens.await(() -> "{}".equals(Utils.readStringFromFile())));
        // The queued 525 cents reach the server as a single usage.
        assertSpent(725, 1);
        ((SmartRefreshLayout) home.findViewById(R.id.smartRrefreshLayout)).autoRefresh();
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$7.25")));
    }

    // ---- errors ----

    @Test
    public void lowBalanceMissingMachineAndLostLinkEndTheStart() {
        LaundryMachine m = machine("012");
        // 2000 cents is more than the 1250 balance, so the start is refused.
        m.price = 2000;
        // A reader not set up yet (number XXX) is never started, and is reported by the scan's check.
        LaundryMachine unset = new LaundryMachine("01", ServerState.DEMO_SRC, "D4E5F6", "XXX");
        user(1250);
        Activity home = home(m, unset);
        enterNumber(home, "12");
        awaitDialog("Please refill your account");
        shown().dismiss();

        // 13 matches no machine in reach; the progress dialog stays until the search gives up
        // within 20 seconds of looper time.
        enterNumber(home, "13");
        awaitDialog(home.getString(R.string.washboard_process_popup));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        awaitDialog("Machine not found");
        shown().dismiss();
        // The server must record the unset reader's problem under this user's id.
        assertTrue(Screens.await(() -> {
            synchronized (Screens.server().state()) {
                return Screens.server().state().machineChecks.stream().anyMatch(c ->
                        user.id.equals(c.get("user_id")) && unset.name.equals(c.get("problem_not_setup")));
            }
        }));

        // Lowered back to 150 so the next entry reaches the price sheet.
        m.price = 150;
        enterNumber(home, "12");
        awaitDialog("$1.50");
        // The link drops with the first part of a packet received: the next link starts afresh.
        home.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_RETURNED).putExtra(BluetoothLeService.EXTRA_DATA, "02 00 40"));
        link.dropLink();
        awaitDialog("Connection was terminated due to inactivity");
        shown().dismiss();
        enterNumber(home, "12");
        awaitDialog("$1.50");
        // None of the refused or interrupted starts charged the user.
        assertSpent(1250, 0);
    }
}
