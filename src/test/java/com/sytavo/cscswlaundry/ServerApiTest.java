/*
 * Drives the app's real API client, meaning WbApiModule's static calls plus a Retrofit
 * ApiInterface built from its shared instance, against the server whose ServerState each test gets
 * from Screens, and checks status codes, bodies and server-side records. Every request goes
 * through call, which hands a recording Callback to the request, waits with Screens.await for the
 * reply and turns a transport failure into an AssertionError. Requests take their credentials from
 * the static AppConfig.WASHBOARD_KEY and USER_TOKEN, so a test first fetches an API key and signs
 * in, which signIn does in one step. reset clears those fields and TOKEN_LIST after every test.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.interfaces.ApiInterface;
import com.sytavo.cscswlaundry.models.AccountInfoResponse;
import com.sytavo.cscswlaundry.models.LastPayResponse;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.models.ReferSunccessBean;
import com.sytavo.cscswlaundry.models.RegisterWithPhoneRepository;
import com.sytavo.cscswlaundry.models.ValidateUserResponse;
import com.sytavo.cscswlaundry.models.ZipCodeResponse;
import com.sytavo.cscswlaundry.modules.WbApiModule;
import com.sytavo.cscswlaundry.responseModels.AutoRefillResponse;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.responseModels.LogoutResponse;
import com.sytavo.cscswlaundry.responseModels.NewMessageResponse;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.responseModels.RegisterResponse;
import com.sytavo.cscswlaundry.responseModels.SMSModel;
import com.sytavo.cscswlaundry.responseModels.SigninResponse;
import com.sytavo.cscswlaundry.responseModels.TokenResponse;
import com.sytavo.cscswlaundry.responseModels.TransactionResponse;
import com.sytavo.cscswlaundry.responseModels.UsageResponse;
import com.sytavo.cscswlaundry.responseModels.VerifyTokenResponse;
import com.sytavo.cscswlaundry.responseModels.WashboardKeyResponse;
import com.sytavo.cscswlaundry.testing.Screens;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.stub.server.ServerState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The app's own API client (WbApiModule, ApiInterface, models) against the server stand-in, one group of calls a test. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    /**
     * Server-side records for the current test: users are added here, keys expired, and balances,
     * SMS codes and announcements read or written through it.
     */
    private ServerState state;

    @Before
    public void server() {
        state = Screens.server().state();
    }

    @After
    public void reset() {
        // Runs whatever is still queued on the main looper first, so nothing posted by this test
        // runs after the credentials below are cleared.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The chained assignment empties all three static fields; signIn only fetches a new API
        // key when WASHBOARD_KEY is empty, so a leftover key would carry into the next test.
        AppConfig.WASHBOARD_KEY = AppConfig.USER_TOKEN = AppConfig.TOKEN_LIST = "";
    }

    @Test
    public void signInNeedsRightPasswordLiveKeyAndLiveSession() {
        // addUser returns the created record, whose balance is set directly; sign-in then reports
        // it as the string "300".
        state.addUser("api-keys@example.com", "right1", "2125550301", "1").balance = 300;
        Response<WashboardKeyResponse> key = call(WbApiModule::getNewApiKey);
        // Every later request sends this key, and sign-in needs it before any user token exists.
        AppConfig.WASHBOARD_KEY = key.body().getApi_key();

        // A wrong password gets 400, and Utils.getErrorFromResponse pulls the message text out of
        // the error body.
        Response<SigninResponse> wrong = call(cb -> WbApiModule.signinRequest(cb, login("api-keys@example.com", "wrong")));
        assertEquals(400, wrong.code());
        assertEquals("Incorrect email or password", Utils.getErrorFromResponse(wrong));
        Response<SigninResponse> right = call(cb -> WbApiModule.signinRequest(cb, login("api-keys@example.com", "right1")));
        assertEquals("300", right.body().accountBalance);
        // getToken sends this session token together with the API key; both must be live for a
        // 200.
        AppConfig.USER_TOKEN = right.body().token;
        Response<TokenResponse> token = call(WbApiModule::getToken);
        assertEquals(200, token.code());

        // Expiring keys while the session still exists gives 403, so the key is checked apart from
        // the session; a fresh key restores 200 without signing in again.
        state.expireApiKeys();
        token = call(WbApiModule::getToken);
        assertEquals(403, token.code());
        key = call(WbApiModule::getNewApiKey);
        AppConfig.WASHBOARD_KEY = key.body().getApi_key();
        token = call(WbApiModule::getToken);
        assertEquals(200, token.code());

        // A proxy over the module's shared Retrofit lets the raw logout method be called with the
        // key and token passed explicitly.
        ApiInterface api = WbApiModule.getInstance().getRetrofit().create(ApiInterface.class);
        Response<LogoutResponse> out = call(cb -> api.logout(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN).enqueue(cb));
        assertEquals(200, out.code());
        // After logout the old session token gets 401 while the key is still valid, which keeps a
        // dead session (401) apart from a dead key (403).
        token = call(WbApiModule::getToken);
        assertEquals(401, token.code());
    }

    @Test
    public void refillsRaiseBalanceThatTokenCarriesAndAutoRefillChargesBelowThreshold() throws Exception {
        ServerState.User user = state.addUser("api-refill@example.com", "pw1", "2125550302", "1");
        // The refill below sends "4242", the same last four digits stored on the user here.
        user.cardLast4 = "4242";
        user.cardBrand = "VISA";
        signIn("api-refill@example.com", "pw1");

        // A refill of "1000" on a new user with no balance set leaves "1000"; the order id is
        // reused by the repeat call below.
        Response<LastPayResponse> paid = call(cb -> WbApiModule.refillAccountCredit("CreditCard", "1000", "3", "",
                "4242", "order-refill-1", cb));
        assertEquals("1000", paid.body().getBalance());
        Response<TokenResponse> token = call(WbApiModule::getToken);
        // The token arrives as hex; once decoded to bytes, Utils.getBalanceFromValue reads the
        // balance it carries, which must equal the server's 1000.
        assertEquals("1000", Utils.getBalanceFromValue(Utils.hexStringToByteArray(token.body().getToken()), false));
        // Resending the same order id is refused with 400, and the error body names the repeated
        // order.
        paid = call(cb -> WbApiModule.refillAccountCredit("CreditCard", "1000", "3", "", "4242", "order-refill-1", cb));
        assertEquals(400, paid.code());
        JSONObject error = new JSONObject(paid.errorBody().string());
        assertEquals("order-refill-1", error.getString("order_id"));

        // Auto-refill form: on, refill amount 1500, threshold 2000. With the balance at 1000,
        // below 2000, the first getAutoRefill charges 1500 and reports 2500.
        Map<String, String> auto = new HashMap<>();
        auto.put("auto_status", "1");
        auto.put("auto_amount", "1500");
        auto.put("auto_threshold", "2000");
        Response<RegisterResponse> set = call(cb -> WbApiModule.setAutoRefillV2(cb, auto));
        assertEquals(200, set.code());
        Response<AutoRefillResponse> refilled = call(cb -> WbApiModule.getAutoRefill("auto-1", cb));
        assertEquals(200, refilled.code());
        assertEquals("2500", refilled.body().getAcntBalance());
        // At 2500 the balance is no longer below the 2000 threshold, so the server answers 202 and
        // charges nothing.
        refilled = call(cb -> WbApiModule.getAutoRefill("auto-2", cb));
        assertEquals(202, refilled.code());

        // Two transactions in total, the manual refill and the auto-refill; index 1 holds the 1500
        // charge.
        Response<TransactionResponse> history = call(WbApiModule::getTrasactionHistory);
        assertEquals(2, history.body().getTransactions().size());
        assertEquals("1500", history.body().getTransactions().get(1).getAmount());
    }

    @Test
    public void spendPackFromMachineIsAppliedOnce() {
        state.addUser("api-spend@example.com", "pw1", "2125550303", "1").balance = 1000;
        signIn("api-spend@example.com", "pw1");
        // The server-issued token for the 1000 balance, decoded from hex.
        byte[] token = Utils.hexStringToByteArray(call(WbApiModule::getToken).body().getToken());
        // Bytes 6 through 9 of the issued token are reused as the vendor argument of the value
        // token built below.
        byte[] vendor = Arrays.copyOfRange(token, 6, 10);
        // An 18-byte pack: byte 1 holds 175, the amount the usage history later reports, and bytes
        // 2 to 17 hold a 16-byte value token for 825 built with the issued token's byte 13 plus
        // one. Since 1000 - 175 = 825, the server must end at 825.
        byte[] pack = new byte[18];
        pack[1] = (byte) 175;
        System.arraycopy(Utils.buildValueToken(825, vendor, token[13] + 1), 0, pack, 2, 16);
        // verifyToken reads the pack from AppConfig.TOKEN_LIST; verifyTokenBackground below takes
        // it as an argument instead.
        AppConfig.TOKEN_LIST = Utils.byteToHexString(pack);

        Response<VerifyTokenResponse> first = call(WbApiModule::verifyToken);
        assertEquals(200, first.code());
        assertEquals("825", Utils.getBalanceFromValue(Utils.hexStringToByteArray(first.body().getToken()), false));
        // Sending the same pack again still gets 200, yet the balance stays 825 and only one usage
        // is recorded, so the spend is applied once.
        Response<VerifyTokenResponse> again = call(cb -> WbApiModule.verifyTokenBackground(cb, AppConfig.TOKEN_LIST));
        assertEquals(200, again.code());
        synchronized (state) {
            assertEquals(825, state.user("api-spend@example.com").balance);
        }
        Response<UsageResponse> usages = call(WbApiModule::getUsageHistory);
        assertEquals(1, usages.body().getUsageHistories().size());
        assertEquals("175", usages.body().getUsageHistories().get(0).getAmount());

        // Changing the last byte of the value token makes the pack fail verification with 400.
        pack[17]++;
        Response<VerifyTokenResponse> forged = call(cb -> WbApiModule.verifyTokenBackground(cb, Utils.byteToHexString(pack)));
        assertEquals(400, forged.code());
    }

    @Test
    public void registrationTakesSmsCodeAndRefusesTakenEmail() {
        // No sign-in here; validation, the SMS request and registration need only an API key.
        AppConfig.WASHBOARD_KEY = call(WbApiModule::getNewApiKey).body().getApi_key();
        // login supplies "login" and "password"; the keys added below turn the same map into the
        // registration form sent by validateUser, registerWithPhone and registeCommrWithEmail.
        Map<String, String> form = login("api-new@example.com", "pw2");
        form.put("email", "api-new@example.com");
        form.put("confirm_password", "pw2");
        form.put("phone", "2125550304");
        form.put("country_code", "1");
        Response<ValidateUserResponse> valid = call(cb -> WbApiModule.validateUser(cb, form));
        assertEquals(200, valid.code());
        // Asks the server to text a code to this number; state.smsCode reads the code it recorded.
        Response<SMSModel> sms = call(cb -> WbApiModule.getSMSVerify(cb, "2125550304", 1));
        assertEquals(200, sms.code());
        String code = state.smsCode("2125550304");

        // Picks a code sure to differ from the real one, "1111" if the real code is "0000" and
        // "0000" otherwise; registration with it gets 400.
        form.put("ver_code", code.equals("0000") ? "1111" : "0000");
        Response<RegisterWithPhoneRepository> registered = call(cb -> WbApiModule.registerWithPhone(cb, form));
        assertEquals(400, registered.code());
        form.put("ver_code", code);
        registered = call(cb -> WbApiModule.registerWithPhone(cb, form));
        assertEquals(200, registered.code());
        signIn("api-new@example.com", "pw2");

        // Sending the same form for email registration is refused because the email now belongs to
        // the account just made, and checkNewPhone answers 203 for the number now in use.
        Response<NormalResponse> again = call(cb -> WbApiModule.registeCommrWithEmail(cb, form));
        assertEquals("Email is already used by another user", Utils.getErrorFromResponse(again));
        Response<NormalResponse> phone = call(cb -> WbApiModule.checkNewPhone(1, "2125550304", cb));
        assertEquals(203, phone.code());
    }

    @Test
    public void locationsByZipAndSrcSetUserPlaceAndRoomStatus() {
        state.addUser("api-place@example.com", "pw1", "2125550305", "1");
        signIn("api-place@example.com", "pw1");
        ApiInterface api = WbApiModule.getInstance().getRetrofit().create(ApiInterface.class);
        // Zip "10002" matches exactly one location, and its src identifies that location in the
        // calls below.
        Response<ZipCodeResponse> zip = call(cb -> api.getZipCode(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN,
                "10002").enqueue(cb));
        assertEquals(1, zip.body().getLocations().size());
        String src = zip.body().getLocations().get(0).getSrc();

        Response<LocationResponse> place = call(cb -> WbApiModule.getLocation(cb, src));
        assertEquals("Cedar Hall Laundry", place.body().getLocationName());
        // roomIdTrue of the first room is the id getMachineStatus takes.
        String room = place.body().rooms.get(0).roomIdTrue;
        // Posting the src makes it the user's location, which getAccountInfo then reports back.
        Response<NormalResponse> chosen = call(cb -> WbApiModule.uploadUserInfo(cb, src));
        assertEquals(200, chosen.code());
        Response<AccountInfoResponse> account = call(WbApiModule::getAccountInfo);
        assertEquals(src, account.body().getUser_location().getSrc());
        Response<MachineStatusResponse> status = call(cb -> WbApiModule.getMachineStatus(cb, room));
        assertEquals("Washers: 2 of 3 available", status.body().getWasher_status());

        // A src that matches no location gets 400.
        Response<LocationResponse> unknown = call(cb -> WbApiModule.getLocation(cb, "NOPE000"));
        assertEquals(400, unknown.code());
    }

    @Test
    public void referredSignUpCreditsReferrerOnce() throws Exception {
        ServerState.User referrer = state.addUser("api-referrer@example.com", "pw1", "2125550306", "1");
        AppConfig.WASHBOARD_KEY = call(WbApiModule::getNewApiKey).body().getApi_key();
        Map<String, String> form = login("api-referred@example.com", "pw2");
        form.put("email", "api-referred@example.com");
        form.put("confirm_password", "pw2");
        // The referrer's server id in the form ties the new account to that user.
        form.put("referring_uid", referrer.id);
        assertEquals(200, call((Consumer<Callback<NormalResponse>>) cb -> WbApiModule.registeCommrWithEmail(cb, form)).code());
        signIn("api-referred@example.com", "pw2");
        // setReferredMark returns "true" the first time and "false" on a repeat, so the mark is
        // set once.
        assertEquals("true", json(WbApiModule::setReferredMark).getString("success"));
        assertEquals("false", json(WbApiModule::setReferredMark).getString("success"));

        // signIn keeps the current API key and only replaces USER_TOKEN, switching the session to
        // the referrer.
        signIn("api-referrer@example.com", "pw1");
        // The referrer has 500 pending; updateReferring claims it once, so the balance ends at
        // 500, not 1000.
        assertEquals("500", json(WbApiModule::getReferring).getString("amount"));
        assertEquals("true", json(WbApiModule::updateReferring).getString("success"));
        assertEquals("false", json(WbApiModule::updateReferring).getString("success"));
        synchronized (state) {
            assertEquals(500, referrer.balance);
        }
        // getReferSuccess reports one successful referral for the referrer's id.
        Response<ReferSunccessBean> count = call(cb -> WbApiModule.getReferSuccess(cb, referrer.id));
        assertEquals("1", count.body().getSuccess());
    }

    @Test
    public void announcementsNewerThanLastSeenComeNewestFirst() {
        state.addUser("api-news@example.com", "pw1", "2125550307", "1");
        signIn("api-news@example.com", "pw1");
        // "-1" as the last-seen value returns every announcement; newest first is checked by
        // comparing the datetime strings of the first two.
        Response<NewMessageResponse> all = call(cb -> WbApiModule.getNewMessage(cb, "-1"));
        assertEquals(200, all.body().getStatus());
        String newest = all.body().getMsgs().get(0).getDatetime();
        assertTrue(newest.compareTo(all.body().getMsgs().get(1).getDatetime()) > 0);

        // Passing the newest datetime as last-seen returns nothing newer.
        Response<NewMessageResponse> none = call(cb -> WbApiModule.getNewMessage(cb, newest));
        assertEquals(0, none.body().getMsgs().size());
        synchronized (state) {
            // An announcement dated after every existing one appears first for the same last-seen
            // value.
            state.announce("Api news", "Room closed Monday.", "2099-01-01 08:00:00");
        }
        Response<NewMessageResponse> fresh = call(cb -> WbApiModule.getNewMessage(cb, newest));
        assertEquals("Api news", fresh.body().getMsgs().get(0).getTitle());
    }

    /**
     * Builds a new mutable map on each call, so callers can add registration fields without
     * touching another form.
     */
    private static Map<String, String> login(String email, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("login", email);
        map.put("password", password);
        return map;
    }

    /**
     * Fetches an API key only when none is set, then stores the session token; the response code
     * is not checked, so a failed sign-in shows up as a null body and a NullPointerException.
     */
    private static void signIn(String email, String password) {
        if (AppConfig.WASHBOARD_KEY.isEmpty()) {
            Response<WashboardKeyResponse> key = call(WbApiModule::getNewApiKey);
            AppConfig.WASHBOARD_KEY = key.body().getApi_key();
        }
        Response<SigninResponse> in = call(cb -> WbApiModule.signinRequest(cb, login(email, password)));
        AppConfig.USER_TOKEN = in.body().token;
    }

    /**
     * For endpoints that return a raw ResponseBody: reads the body text and parses it as a JSON
     * object.
     */
    private static JSONObject json(Consumer<Callback<ResponseBody>> request) throws Exception {
        return new JSONObject(call(request).body().string());
    }

    /** Sends the request with a callback that records the reply, and runs the main looper until it arrives. */
    private static <T> Response<T> call(Consumer<Callback<T>> request) {
        // Holds the response the callback records, so the polling lambda below can see it.
        AtomicReference<Response<T>> got = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                got.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A transport failure is turned into an AssertionError thrown from the callback.
                throw new AssertionError(t);
            }
        });
        // Screens.await returns false when no reply arrives, which fails the test here instead of
        // returning null.
        assertTrue(Screens.await(() -> got.get() != null));
        return got.get();
    }
}
