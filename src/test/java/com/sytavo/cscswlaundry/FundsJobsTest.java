/*
 * Drives the app's funding screens under Robolectric against a local HTTP server. Each test
 * creates a fresh server-side User with a chosen saved card, transactCard and balance in cents,
 * and signs in through the real start screens. It then opens screens by clicking views and hands
 * each finished child's result to its parent with back(). The main looper stays paused, so helpers
 * advance it with later() or idle() before taps and inside waits. The helpers that touch server
 * state lock Screens.server().state(), and reset() clears the static payment, Google Pay, sign-in
 * and IS_SUPPORT_TRANSACT values that would otherwise carry into the next test.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentsClient;
import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.testing.MachineLink;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.ui.addfuns.AddAmountActivity;
import com.sytavo.cscswlaundry.ui.addfuns.AddFundsActivity;
import com.sytavo.cscswlaundry.ui.autoRefill.AutoRefillV2Activity;
import com.sytavo.cscswlaundry.ui.autoRefill.AutoRefillV2AddAmountActivity;
import com.sytavo.cscswlaundry.ui.payments.PayMethodsActivity;
import com.sytavo.cscswlaundry.utils.MMKVUtils;
import com.sytavo.cscswlaundry.utils.MyJavascriptInterface;
import com.sytavo.cscswlaundry.utils.NewAppUtils;
import com.sytavo.stub.server.ServerState;
import com.sytavo.stub.server.ServerState.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Add funds, payment methods, cards, Transact cards and auto-refill, from the home screen's account card. */
@RunWith(RobolectricTestRunner.class)
public class FundsJobsTest {
    /**
     * Added to the time-derived id in user(), so two users created within the same microsecond
     * still get different ids.
     */
    private static int next;

    /** The app's double-tap guard keeps the last tap's time across tests, whose clocks start over. */
    @Before
    public void firstTap() {
        // The return value is discarded; the call is made only so the guard's stored time belongs
        // to this test's clock.
        NewAppUtils.isFastDoubleClick();
    }

    /**
     * Idling first lets callbacks queued by this test run before the process-wide statics below
     * are cleared.
     */
    @After
    public void reset() {
        shadowOf(Looper.getMainLooper()).idle();
        // A static flag that addFundsWithGooglePayOnceItIsPaid sets true; cleared so other tests
        // never see Google Pay as paid.
        PaymentsClient.paid = false;
        MMKVUtils.saveGooglePayStatus(false);
        // Signs the app out so the next test's home() goes through sign-in again.
        ConfigManager.removeUserInfo();
        // home() waits for this to become "1", so without the reset that wait would pass before
        // the next test's account data arrived.
        AppConfig.IS_SUPPORT_TRANSACT = "";
    }

    @Test
    public void addFundsWithSavedCardRaisesBalance() {
        // Saved card ending 4242, no transactCard, and a 300-cent ($3.00) balance.
        User u = user("4242", "", 300);
        Activity home = home(u);
        // Paying needs the payment row to already show the masked saved card.
        Activity funds = funds(home, "···· 4242");
        // Preset row 1 adds 1000 cents, as the next assert shows: 300 + 1000 = 1300.
        pay(funds, 1);
        assertEquals(1300, balance(u));
        // The home only shows the new balance after Add Funds' result reaches it; 1300 cents shows
        // as $13.00.
        back(home, funds);
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$13.00")));
    }

    @Test
    public void addFundsWithGooglePayOnceItIsPaid() {
        // Set before sign-in, so Add Funds shows Google Pay as its method.
        PaymentsClient.paid = true;
        User u = user("", "", 0);
        Activity funds = funds(home(u), "Google Pay");
        // Preset row 0 adds 500 cents to a zero balance.
        pay(funds, 0);
        assertEquals(500, balance(u));
        // Only one transaction exists, so index 0 is this payment.
        assertEquals("Google Pay", u.transactions.get(0).get("type"));
    }

    @Test
    public void refusedPaymentShowsServerMessageAndKeepsBalance() {
        User u = user("4242", "", 300);
        Activity funds = funds(home(u), "···· 4242");
        // The app still shows ···· 4242 while the server now holds 1881, so the payment the app
        // sends is refused with the server's "No such card on file" message.
        synchronized (Screens.server().state()) {
            u.cardLast4 = "1881";
        }
        ((RecyclerView) funds.findViewById(R.id.recycleView_money_list)).getChildAt(0).performClick();
        // Runs a second of queued work so the preset click is handled before Pay is pressed.
        later(1000);
        funds.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("No such card on file")));
        // After the refusal the screen stays open and the balance stays at 300.
        assertFalse(funds.isFinishing());
        assertEquals(300, balance(u));
    }

    @Test
    public void changePaymentMethodToTransactCard() {
        // The user has both a saved card and transactCard 5678; the saved card is the default
        // shown.
        User u = user("4242", "5678", 0);
        Activity funds = funds(home(u), "···· 4242");
        Activity methods = open(funds, R.id.ll_payment);
        assertTrue(Screens.texts(methods).contains("Transact Card"));
        // Choosing that row sets the result that back() then delivers to Add Funds.
        methods.findViewById(R.id.ll_studentcard).performClick();
        back(funds, methods);
        assertTrue(Screens.await(() -> Screens.texts(funds).contains("Transact Card")));
        // The other-amount screen takes 12.5, which Add Funds shows as $12.50.
        Activity other = open(funds, R.id.ll_othermoney);
        ((EditText) other.findViewById(R.id.ed_inputMoney)).setText("12.5");
        other.findViewById(R.id.title_right_text).performClick();
        back(funds, other);
        assertTrue(Screens.await(() -> Screens.texts(funds).contains("$12.50")));
        // Row -1 clicks no preset, so the typed 1250 cents is paid from a zero balance.
        pay(funds, -1);
        assertEquals(1250, balance(u));
        assertEquals("Transact Card", u.transactions.get(0).get("type"));
    }

    @Test
    public void addCardThroughCardPage() throws Exception {
        User u = user("", "", 0);
        Activity funds = funds(home(u), "Add Payment Method");
        Activity methods = open(funds, R.id.ll_payment);
        Activity card = open(methods, R.id.ll_credit_card);
        WebView web = card.findViewById(R.id.addC_webView);
        // Each post authenticates with the same user id and token the app holds after sign-in.
        String form = "user_id=" + AppConfig.USER_ID + "&token=" + AppConfig.USER_TOKEN;
        // mobile_access is asked to forward to the card page, and its answer must be the Add a
        // Card form.
        assertTrue(post("/auth/mobile_access", form + "&url=" + AppConfig.WASHBOARD_URL + "/usbind").contains("Add a Card"));
        String page = post("/usbind", form + "&card_number=4111111111111111&expiry=12/39&cvc=123");
        // The reply must contain the script call the page would run; the page text is the failure
        // message, so a mismatch shows the whole reply.
        assertTrue(page, page.contains("cardSuccessful_JS.cardSuccessful('1111', 'VISA')"));
        ((MyJavascriptInterface) shadowOf(web).getJavascriptInterface("cardSuccessful_JS")).cardSuccessful("1111", "VISA");
        // The card screen finishes on success; its result passes to the methods screen, and then
        // that screen's result passes to Add Funds.
        assertTrue(Screens.await(card::isFinishing));
        back(methods, card);
        back(funds, methods);
        assertTrue(Screens.await(() -> Screens.texts(funds).contains("···· 1111")));
        // The server kept the brand sent with the card.
        assertEquals("VISA", u.cardBrand);
    }

    @Test
    public void linkTransactCardRefusesBadNumber() {
        // With no saved method, the payment row reads "Add Payment Method".
        User u = user("", "", 0);
        Activity funds = funds(home(u), "Add Payment Method");
        Activity methods = open(funds, R.id.ll_payment);
        Activity bind = open(methods, R.id.ll_transact_card);
        EditText number = bind.findViewById(R.id.et_card_num);
        // 12345 is refused, and the screen shows the add_transact_card_fail text.
        number.setText("12345");
        bind.findViewById(R.id.title_right_text).performClick();
        // Each poll advances a second, so the refused request's reply can be handled before the
        // next check.
        assertTrue(Screens.await(() -> { later(1000); return Screens.texts(bind).contains(bind.getString(R.string.add_transact_card_fail)); }));
        // 6012345678 is accepted and the screen finishes; the server keeps its last four digits,
        // 5678.
        number.setText("6012345678");
        bind.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.await(() -> { later(1000); return bind.isFinishing(); }));
        back(methods, bind);
        back(funds, methods);
        assertTrue(Screens.await(() -> Screens.texts(funds).contains("Transact Card")));
        assertEquals("5678", u.transactCard);
        // a Transact-only user adds a credit card from Add Payment's add / change row
        Activity choice = open(funds, R.id.ll_payment);
        assertTrue(choice.findViewById(R.id.ll_modify).isShown());
        assertTrue(Screens.texts(choice).contains("Add Payment Method"));
        // Tapping that row must lead to the full payment methods list.
        assertTrue(open(choice, R.id.ll_modify) instanceof PayMethodsActivity);
    }

    @Test
    public void setUpAutoRefillWithAmountAndThreshold() {
        // A balance of 2000 cents with card 4242, which the refill screen loads as its default
        // method.
        User u = user("4242", "", 2000);
        Activity home = home(u);
        Activity refill = open(home, R.id.tv_auto_refill);
        assertTrue(Screens.await(() -> Screens.texts(refill).contains("···· 4242")));
        // picking the card again while auto-refill is off changes nothing to confirm
        Activity payment = open(refill, R.id.ll_payment);
        payment.findViewById(R.id.ll_card).performClick();
        back(refill, payment);
        // Counted before Done is pressed, to show that pressing it sent no request.
        int sent = Screens.calls("setAutoRefillV2");
        refill.findViewById(R.id.title_right_text).performClick();
        later(1000);
        assertEquals(sent, Screens.calls("setAutoRefillV2"));
        ((RecyclerView) refill.findViewById(R.id.recycleView_money_list_v2)).getChildAt(2).performClick();
        TextView hint = refill.findViewById(R.id.tv_title_hint);
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        Activity threshold = Screens.next(refill);
        ((EditText) threshold.findViewById(R.id.ed_inputMoney)).setText("7");
        threshold.findViewById(R.id.title_right_text).performClick();
        back(refill, threshold);
        // a 403 whose key renewal fails ends with the server's message, and the request is not sent again
        int renewals = Screens.calls("getNewApiKey");
        sent = Screens.calls("setAutoRefillV2");
        try {
            // From here setAutoRefillV2 answers 403 and getNewApiKey answers 500; the finally
            // block restores both so the later steps and tests are unaffected.
            failing("setAutoRefillV2", 403);
            failing("getNewApiKey", 500);
            refill.findViewById(R.id.title_right_text).performClick();
            assertTrue(Screens.await(() -> Screens.dialogTexts().contains("Server error")));
            later(1000);
            // One more call of each: the app renewed the key once, and after that renewal failed
            // it did not send the request again.
            assertEquals(sent + 1, Screens.calls("setAutoRefillV2"));
            assertEquals(renewals + 1, Screens.calls("getNewApiKey"));
        } finally {
            failing("setAutoRefillV2", 0);
            failing("getNewApiKey", 0);
        }
        // With the failures cleared, the same Done succeeds and the screen finishes.
        refill.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.await(refill::isFinishing));
        synchronized (Screens.server().state()) {
            assertTrue(u.autoRefill);
            assertEquals(2000, u.autoAmount);
            assertEquals(700, u.autoThreshold);
        }
        // The app keeps the amount in dollars as a two-decimal string: 2000 cents becomes "20.00".
        assertEquals("20.00", AppConfig.AUTO_REFILL_AMOUNT);
        // The same result code that pay() expects from Add Funds after success.
        assertEquals(123, shadowOf(refill).getResultCode());
    }

    @Test
    public void turningAutoRefillOff() {
        User u = user("4242", "", 2000);
        // Set before sign-in, so the app loads auto-refill as already on.
        u.autoRefill = true;
        Activity home = home(u);
        // a 403 on loading the payment method whose key renewal fails closes the screen, asking once
        int asked = Screens.calls("getLastPayMethod");
        try {
            failing("getLastPayMethod", 403);
            failing("getNewApiKey", 500);
            Activity failed = open(home, R.id.tv_auto_refill);
            // The screen finishes on its own after the renewal fails.
            assertTrue(Screens.await(failed::isFinishing));
            later(1000);
            // Only one getLastPayMethod call is made: there is no retry after the failed renewal.
            assertEquals(asked + 1, Screens.calls("getLastPayMethod"));
        } finally {
            failing("getLastPayMethod", 0);
            failing("getNewApiKey", 0);
        }
        Activity refill = open(home, R.id.tv_auto_refill);
        assertTrue(Screens.await(() -> Screens.texts(refill).contains("···· 4242")));
        // Turning off and then Done leaves the app's AUTO_REFILL at "0".
        refill.findViewById(R.id.ll_turn_off).performClick();
        refill.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.await(refill::isFinishing));
        synchronized (Screens.server().state()) {
            assertFalse(u.autoRefill);
        }
        assertEquals("0", AppConfig.AUTO_REFILL);
    }

    @Test
    public void autoRefilledWhenBalanceFallsBelowThreshold() {
        User u = user("4242", "", 300);
        // With auto-refill on and 300 cents, loading home triggers a $10.00 refill: 300 + 1000 =
        // 1300.
        u.autoRefill = true;
        Activity home = home(u);
        assertTrue(Screens.await(() -> Screens.dialogTexts().contains("Your account has been auto-refilled for $10.00. Updated balance $13.00")));
        assertTrue(Screens.await(() -> Screens.texts(home).contains("$13.00")));
        assertEquals(1300, balance(u));
        assertEquals("Auto Refill", u.transactions.get(0).get("type"));
    }

    @Test
    public void amountLimits() {
        // Built on its own with only a title extra, with no sign-in, because only input checks are
        // tested.
        Activity amount = Robolectric.buildActivity(AddAmountActivity.class,
                new Intent().putExtra("title", "Add Funds")).setup().get();
        // 4.99 is below the $5 minimum and 99.01 is above the $99 maximum; both show a red tip and
        // disable Done.
        assertEquals("Minimum $5", tip(amount, "4.99"));
        assertEquals("Amount cannot exceed $99.", tip(amount, "99.01"));
        assertEquals("", tip(amount, "12.5"));
        // A third decimal is not taken: the field keeps 12.5, as the next assert shows.
        assertEquals("", tip(amount, "12.555"));
        assertEquals("12.5", ((EditText) amount.findViewById(R.id.ed_inputMoney)).getText().toString());

        Activity refill = Robolectric.buildActivity(AutoRefillV2AddAmountActivity.class,
                new Intent().putExtra("title", "Auto-Refill")).setup().get();
        assertEquals("Minimum $5", tip(refill, "4"));
        assertEquals("Amount cannot exceed $99.", tip(refill, "100"));
        // type=false opens the threshold variant, whose "Enter…" tip leaves Done clickable, as
        // tip() checks.
        Activity threshold = Robolectric.buildActivity(AutoRefillV2AddAmountActivity.class,
                new Intent().putExtra("type", false)).setup().get();
        assertEquals("Enter any whole dollar amount", tip(threshold, "1"));
        // A leading zero is dropped: 01 becomes 1.
        tip(threshold, "01");
        assertEquals("1", ((EditText) threshold.findViewById(R.id.ed_inputMoney)).getText().toString());
        assertEquals("Amount cannot exceed $99.", tip(threshold, "100"));
    }

    @Test
    public void lastPayMethodSignatureIsMd5TailOfTimeAndNewYorkDate() {
        // What the server checks: chars 16..31 of the md5 hex of "<unix seconds>csc<MM-dd-yyyy in New York>".
        String key = "1700000000csc11-14-2023";
        // encrypByMd5 needs no lifecycle, so the activity is only constructed, not created.
        assertEquals("77b30c910b58e240", Robolectric.buildActivity(AddFundsActivity.class).get().encrypByMd5(key));
        // Both screens must give the same value for the same input.
        assertEquals("77b30c910b58e240", Robolectric.buildActivity(AutoRefillV2Activity.class).get().encrypByMd5(key));
    }

    /** Types the amount and returns the tip shown, empty if none; Done is clickable only without a red tip. */
    private static String tip(Activity screen, String typed) {
        ((EditText) screen.findViewById(R.id.ed_inputMoney)).setText(typed);
        TextView tip = screen.findViewById(R.id.tv_tipMoney);
        boolean shown = tip.getVisibility() == View.VISIBLE;
        // Done is expected to be clickable when no tip shows or when the tip is the "Enter" hint;
        // a limit tip must disable it.
        assertEquals(!shown || tip.getText().toString().startsWith("Enter"), screen.findViewById(R.id.title_right_text).isClickable());
        return shown ? tip.getText().toString() : "";
    }

    private static User user(String card, String transact, int balance) {
        // A seven-digit id from microseconds plus the counter, mod 10^7 and zero-padded (12345
        // gives "0012345"); it is used in both the email and the 646-prefixed phone.
        String id = String.format("%07d", (System.nanoTime() / 1000 + next++) % 10_000_000);
        synchronized (Screens.server().state()) {
            // Locked because the app's request threads may read the server's users while one is
            // added.
            User u = Screens.server().state().addUser("funds" + id + "@example.com", "secret1", "646" + id, "1");
            u.src = ServerState.DEMO_SRC;
            u.cardLast4 = card;
            // The brand is VISA only when a card is given; an empty card leaves the brand empty
            // too.
            u.cardBrand = card.isEmpty() ? "" : "VISA";
            u.transactCard = transact;
            u.balance = balance;
            return u;
        }
    }


    /** Has every call of the API answer the HTTP code; 0 answers normally again. */
    private static void failing(String api, int code) {
        synchronized (Screens.server().state()) {
            if (code == 0) {
                // The entry is removed rather than stored as 0, so the API answers normally again.
                Screens.server().state().failing.remove(api);
            } else {
                Screens.server().state().failing.put(api, code);
            }
        }
    }

    private static int balance(User u) {
        synchronized (Screens.server().state()) {
            // Read under the same lock the other helpers use when they write server state.
            return u.balance;
        }
    }

    /** Signs in from the app's start and waits until home has found the account's laundry location. */
    private static Activity home(User u) {
        ConfigManager.removeUserInfo(); // signed out, whatever an earlier test left
        MachineLink.install();
        Activity home = Screens.signIn(Screens.start(), u.email, u.password);
        // Each poll advances a second; IS_SUPPORT_TRANSACT becoming "1" is the sign, and reset()
        // clears it between tests.
        assertTrue(Screens.await(() -> { later(1000); return "1".equals(AppConfig.IS_SUPPORT_TRANSACT); }));
        // home's account refresh has landed: the card, and the country code only it sets
        assertTrue(Screens.await(() -> { later(1000); return u.cardLast4.equals(AppConfig.CARD_NO) && "1".equals(AppConfig.COUNTRY_CODE); }));
        return home;
    }

    /** Opens Add Funds from home's account card and waits for its payment row to show the method. */
    private static Activity funds(Activity home, String method) {
        Activity funds = open(home, R.id.tv_add_funds);
        // contains matches whole texts, such as "···· 4242" or "Add Payment Method".
        assertTrue(Screens.await(() -> Screens.texts(funds).contains(method)));
        return funds;
    }

    /** Picks the preset amount at the row (none if negative) and pays; the screen closes after the payment succeeds. */
    private static void pay(Activity funds, int row) {
        // Row -1 clicks no preset, so an amount already set, such as one typed on the other-amount
        // screen, is paid.
        if (row >= 0) {
            ((RecyclerView) funds.findViewById(R.id.recycleView_money_list)).getChildAt(row).performClick();
        }
        later(1000);
        funds.findViewById(R.id.title_right_text).performClick();
        // Each poll advances a second, so the network reply and the screen's closing can run.
        assertTrue(Screens.await(() -> { later(1000); return funds.isFinishing(); }));
        assertEquals(123, shadowOf(funds).getResultCode());
    }

    private static Activity open(Activity from, int id) {
        // A second of queued work runs before the tap, so the earlier screen has settled.
        later(1000);
        from.findViewById(id).performClick();
        // Returns the activity that the click started.
        return Screens.next(from);
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands the closed screen's result back to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // The child's own start intent identifies the request; idling afterwards lets the parent's
        // result handling run before the caller checks its screen.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the server stand-in as the page in the WebView would. */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.WASHBOARD_URL + path).openConnection();
        c.setDoOutput(true);
        // Closing the stream ends the request body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request; an error status makes HttpURLConnection
        // throw here instead of returning the body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
