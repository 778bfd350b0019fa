// Stand-in for the laundry app's backend server (the API under /api/<name> and the portal pages reached through
// /auth/mobile_access), which can't be had here. It listens on 127.0.0.1 only and does the work from ServerState.
package com.sytavo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.stub.server.ServerState.Location;
import com.sytavo.stub.server.ServerState.Room;
import com.sytavo.stub.server.ServerState.User;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LaundryServer {
    static final String BANNED = "This account is banned for a reason.";
    static final String EMAIL_USED = "Email is already used by another user";
    static final String PUBLISHABLE_KEY = "pk_test_laundry_standin";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ServerState state = new ServerState();

    /** An error reply: HTTP code with {"status":code,"message":...} and any extra fields. */
    static class Fail extends RuntimeException {
        final int code;
        final Map<String, Object> body = new LinkedHashMap<>();

        Fail(int code, String message, Object... extra) {
            super(message);
            this.code = code;
            body.put("status", code);
            body.put("message", message);
            for (int i = 0; i < extra.length; i += 2) body.put((String) extra[i], extra[i + 1]);
        }
    }

    /** One API request: its form fields and the caller's session. */
    class Req {
        final Map<String, String> form;
        final String userToken;

        Req(Map<String, String> form, String userToken) {
            this.form = form;
            this.userToken = userToken;
        }

        String f(String name) {
            String v = form.get(name);
            return v == null ? "" : v.trim();
        }

        User user() {
            User u = state.sessions.get(userToken);
            if (u == null) throw new Fail(401, "Session expired, please sign in again");
            return u;
        }

        int cents(String name) {
            try {
                return Integer.parseInt(f(name));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid " + name);
            }
        }
    }

    private LaundryServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static LaundryServer start(int port) {
        try {
            return new LaundryServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        LaundryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Laundry server stand-in at http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.putAll(parse(ex.getRequestURI().getRawQuery()));
        int code = 200;
        String body, type = "application/json";
        synchronized (state) {
            try {
                if (path.startsWith("/api/")) {
                    String name = path.substring(5);
                    Method m = LaundryServer.class.getDeclaredMethod(name, Req.class);
                    if (m.getReturnType() != Object.class) throw new NoSuchMethodException(name);
                    state.calls.merge(name, 1, Integer::sum);
                    if (state.failing.containsKey(name)) throw new Fail(state.failing.get(name), "Server error");
                    if (!name.equals("getNewApiKey") && !state.apiKeys.contains(ex.getRequestHeaders().getFirst("Api-Key"))) {
                        throw new Fail(403, "Invalid API key");
                    }
                    body = GSON.toJson(m.invoke(this, new Req(form, ex.getRequestHeaders().getFirst("User-Token"))));
                } else {
                    type = "text/html; charset=utf-8";
                    body = Pages.serve(this, path, form);
                }
            } catch (Exception e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                Fail fail = t instanceof Fail ? (Fail) t : t instanceof NoSuchMethodException ? new Fail(404, "Not found") : null;
                if (fail == null) {
                    t.printStackTrace();
                    fail = new Fail(500, "Server error");
                }
                code = fail.code;
                body = type.startsWith("text") ? Pages.page("Error", Pages.esc(fail.getMessage())) : GSON.toJson(fail.body);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 200);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- keys, sign-in, registration ----

    private Object getNewApiKey(Req r) {
        String key = ServerState.hex(16);
        state.apiKeys.add(key);
        return ok("api_key", key);
    }

    private Object signinRequest(Req r) {
        User u = state.user(r.f("login"));
        if (u == null || u.password == null || !u.password.equals(r.form.get("password"))) {
            throw new Fail(400, "Incorrect email or password");
        }
        if (u.banned) throw new Fail(400, BANNED);
        return account(u, state.issueSession(u));
    }

    private Map<String, Object> account(User u, String token) {
        return ok("phone", u.phone, "user_id", u.id, "account_number", u.accountNumber, "account_balance",
                String.valueOf(u.balance), "token", token, "user_level", "1", "autorefill", u.autoRefill ? "1" : "0",
                "bonus", u.signUpBonus > 0 ? "1" : "0", "referring", u.pendingBonus > 0 ? "1" : "0",
                "referred", u.referredBy.isEmpty() ? "0" : "1", "account_referred", u.referralMarked ? "1" : "0",
                "email", u.email);
    }

    private Object logout(Req r) {
        r.user();
        state.sessions.remove(r.userToken);
        return ok("message", "Signed out");
    }

    private Object forgotPassword(Req r) {
        User u = state.user(r.f("email"));
        if (u == null || r.f("email").isEmpty()) throw new Fail(400, "No account uses this email");
        state.outbox.add(Map.of("to", u.email, "text", "Password reset link: /reset?key=" + ServerState.hex(8)));
        return ok("message", "A password reset link has been sent to " + u.email);
    }

    /** Refuses a taken email, phone or third-party id, or passwords that differ. */
    private void checkNew(Req r) {
        if (r.f("email").isEmpty() || !r.f("email").contains("@")) throw new Fail(400, "Please enter a valid email");
        if (state.user(r.f("email")) != null) throw new Fail(400, EMAIL_USED);
        if (!r.f("phone").isEmpty() && state.user(r.f("phone")) != null) {
            throw new Fail(400, "Phone number is already used by another user");
        }
        if (!r.f("userid").isEmpty() && social(r.f("userid")) != null) throw new Fail(400, "This account is already registered");
        if (r.form.containsKey("password") && !r.f("password").equals(r.f("confirm_password"))) {
            throw new Fail(400, "Passwords do not match");
        }
    }

    private User social(String userid) {
        for (User u : state.users) if (userid.equals(u.socialId)) return u;
        return null;
    }

    private void checkCode(Req r) {
        if (r.f("ver_code").isEmpty() || !r.f("ver_code").equals(state.smsCodes.get(r.f("phone")))) {
            throw new Fail(400, "Incorrect verification code");
        }
        state.smsCodes.remove(r.f("phone"));
    }

    private User create(Req r) {
        User u = state.addUser(r.f("email"), r.form.get("password"), r.f("phone"), r.f("country_code"));
        u.appToken = r.f("app_token");
        u.socialId = r.f("userid");
        u.appleToken = r.f("apple_identity_token");
        for (Location l : state.locations.values()) if (l.sitecode.equals(r.f("sitecode"))) u.src = l.src;
        User referrer = state.byId(r.f("referring_uid"));
        if (referrer != null) {
            u.referredBy = referrer.id;
            u.signUpBonus = bonusOf(referrer);
            u.bonusTime = ServerState.now();
            state.record(u, u.transactions, u.signUpBonus, "Sign Up Bonus", "");
        }
        return u;
    }

    private int bonusOf(User u) {
        Location l = state.locations.get(u.src);
        return l == null ? state.locations.get(ServerState.DEMO_SRC).referralBonus : l.referralBonus;
    }

    private Object registeCommrWithEmail(Req r) {
        checkNew(r);
        create(r);
        return ok("message", "Registration successful");
    }

    private Object validateUser(Req r) {
        checkNew(r);
        return ok("message", "ok");
    }

    private Object validatePhone(Req r) {
        if (!r.f("phone").matches("\\d{3,15}")) throw new Fail(400, "Please enter a valid mobile number");
        if (state.user(r.f("phone")) != null) throw new Fail(400, "Phone number is already used by another user");
        return ok("message", "ok");
    }

    private Object getSMSVerify(Req r) {
        if (!r.f("phone").matches("\\d{3,15}")) throw new Fail(400, "Please enter a valid mobile number");
        String code = String.format("%04d", ServerState.RANDOM.nextInt(10000));
        state.smsCodes.put(r.f("phone"), code);
        state.outbox.add(Map.of("to", r.f("phone"), "text", "Your verification code is " + code));
        System.out.println("SMS to " + r.f("phone") + ": your verification code is " + code);
        return ok("message", "Code sent");
    }

    private Object registerWithPhone(Req r) {
        checkNew(r);
        checkCode(r);
        create(r);
        return ok("message", "Registration successful");
    }

    private Object bindUserPhone(Req r) {
        User u = r.user();
        User owner = state.user(r.f("phone"));
        if (owner != null && owner != u) throw new Fail(400, "Phone number is already used by another user");
        checkCode(r);
        u.phone = r.f("phone");
        if (!r.f("country_code").isEmpty()) u.countryCode = r.f("country_code");
        return ok("message", "Phone number bound");
    }

    private Object registe3thWithEmail(Req r) {
        User u = social(r.f("userid"));
        if (u == null) {
            checkNew(r);
            u = create(r);
        }
        if (u.banned) throw new Fail(400, BANNED);
        return account(u, state.issueSession(u));
    }

    private Object thirdPartyRegisterRequest(Req r) {
        checkNew(r);
        checkCode(r);
        User u = create(r);
        return account(u, state.issueSession(u));
    }

    private Object thirdPartySignin(Req r) {
        User u = r.f("userid").isEmpty() ? null : social(r.f("userid"));
        if (u == null) throw new Fail(404, "No account is registered with this " + r.f("source") + " sign-in");
        if (u.banned) throw new Fail(400, BANNED);
        Map<String, Object> m = account(u, state.issueSession(u));
        m.put("apple_email", "apple".equals(r.f("source")) ? u.email : "");
        return m;
    }

    // ---- value token and machine spends ----

    private Object getToken(Req r) {
        return ok("token", state.valueToken(r.user()));
    }

    private Object verifyToken(Req r) {
        User u = r.user();
        String hex = r.f("token").replace(" ", "");
        if (!hex.matches("(?i)[0-9a-f]{36}")) throw new Fail(400, "Invalid token data");
        byte[] pack = Utils.hexStringToByteArray(hex);
        byte[] token = Arrays.copyOfRange(pack, 2, 18);
        int cents = (int) num(token, 2, 4), seq = (int) num(token, 10, 4);
        if (!Arrays.equals(token, Utils.buildValueToken(cents, ServerState.vendor(), seq))) {
            throw new Fail(400, "Invalid token data");
        }
        // A pack not below the last issued token was already counted by a later pack of the same offline run.
        if (u.appliedSeqs.add(seq) && cents < u.tokenBalance) {
            Location l = state.locations.get(u.src);
            Map<String, Object> m = state.record(u, u.usages, cents - u.tokenBalance, "Machine start", "U" + seq);
            m.put("room", l == null ? "" : l.location_name);
            m.put("machine", "");
            u.seq = Math.max(u.seq, seq) + 1;
        }
        Map<String, Object> m = ok("token", state.valueToken(u));
        m.put("statue", 200);
        return m;
    }

    private Object verifyTokenBackground(Req r) {
        return verifyToken(r);
    }

    static long num(byte[] b, int from, int len) {
        long v = 0;
        for (int i = from; i < from + len; i++) v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    // ---- account ----

    private Object getAccountInfo(Req r) {
        User u = r.user();
        Location l = state.locations.get(u.src);
        Map<String, Object> loc = new LinkedHashMap<>();
        loc.put("src", u.src);
        loc.put("location_name", l == null ? "" : l.location_name);
        int brand = Arrays.asList(ServerState.BRANDS).indexOf(u.cardBrand);
        return ok("user_location", loc, "hide_refund", l == null ? "0" : l.hide_refund,
                "referring", u.pendingBonus > 0 ? "1" : "0", "auto_refill", u.autoRefill ? "1" : "0",
                "auto_threshold", String.valueOf(u.autoThreshold / 100),
                "auto_amount", String.format("%d.%02d", u.autoAmount / 100, u.autoAmount % 100),
                "referral_ability", l == null ? "0" : l.referal_ability, "referral_bonus", String.valueOf(bonusOf(u)),
                "card_bind", u.cardLast4.isEmpty() ? "0" : "1", "card_type", brand < 0 ? "" : String.valueOf(brand + 1),
                "bank_card", u.cardLast4, "account_balance", String.valueOf(u.balance),
                "transact_card_bind", u.transactCard.isEmpty() ? "0" : "1", "transact_card_number", u.transactCard,
                "country_code", u.countryCode, "user_mobile", u.phone, "email", u.email,
                "account_number", u.accountNumber);
    }

    private Object uploadUserInfo(Req r) {
        User u = r.user();
        if (!state.locations.containsKey(r.f("src"))) throw new Fail(400, "Unknown laundry location");
        u.src = r.f("src");
        return ok("message", "Location updated");
    }

    private Object updateEmail(Req r) {
        User u = r.user();
        if (!u.email.equalsIgnoreCase(r.f("old_email"))) throw new Fail(400, "The current email does not match");
        if (!r.f("new_email").contains("@")) throw new Fail(400, "Please enter a valid email");
        User other = state.user(r.f("new_email"));
        if (other != null && other != u) throw new Fail(400, EMAIL_USED);
        u.email = r.f("new_email");
        return ok("message", "Email updated");
    }

    private Object updatePassword(Req r) {
        User u = r.user();
        if (u.password == null || !u.password.equals(r.form.get("current_password"))) {
            throw new Fail(400, "Current password is incorrect");
        }
        if (r.f("new_password").isEmpty()) throw new Fail(400, "Please enter a new password");
        u.password = r.form.get("new_password");
        return ok("message", "Password updated");
    }

    private Object checkNewPhone(Req r) {
        User u = r.user();
        if (!r.f("phone").matches("\\d{3,15}")) throw new Fail(400, "Please enter a valid mobile number");
        User owner = state.user(r.f("phone"));
        if (owner != null) throw new Fail(203, owner == u ? "This is already your number" : "This phone number is already registered");
        return ok("message", "ok");
    }

    private Object deleteAccount(Req r) {
        User u = r.user();
        state.revokeSessions(u);
        state.users.remove(u);
        state.feedback.add(Map.of("user_id", u.id, "text", "Account deleted: " + r.f("reason")));
        return ok("message", "Your account has been deleted");
    }

    private Object delectAndroid_ID(Req r) {
        boolean found = false;
        for (User u : state.users) {
            if (!r.f("unique_id").isEmpty() && r.f("unique_id").equals(u.appToken)) {
                u.appToken = "";
                found = true;
            }
        }
        if (!found) throw new Fail(400, "This device ID is not registered");
        return ok("message", "Device ID deleted");
    }

    // ---- locations ----

    private Object getLocation(Req r) {
        Location l = state.locations.get(r.f("src"));
        if (l == null) throw new Fail(400, "Location not found");
        return ok("location", l, "rooms", l.rooms, "laundry_portal_version", l.laundry_portal_version, "src", l.src);
    }

    private Object getZipCode(Req r) {
        List<Map<String, String>> list = new ArrayList<>();
        String zip = r.f("zipcode").substring(0, Math.min(5, r.f("zipcode").length()));
        for (Location l : state.locations.values()) {
            if (!zip.isEmpty() && l.zipcode.startsWith(zip)) {
                list.add(Map.of("src", l.src, "location_name", l.location_name));
            }
        }
        return ok("locations", list);
    }

    private Object getMachineStatus(Req r) {
        for (Location l : state.locations.values()) {
            for (Room m : l.rooms) {
                if (m.room_id.equals(r.f("room_id"))) {
                    return ok("washer_status", "Washers: " + (m.washers - m.washersBusy) + " of " + m.washers + " available",
                            "dryer_status", "Dryers: " + (m.dryers - m.dryersBusy) + " of " + m.dryers + " available");
                }
            }
        }
        throw new Fail(400, "Room not found");
    }

    private Object getNewMessage(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : state.announcements) {
            if (r.f("update_time").equals("-1") || r.f("update_time").compareTo((String) m.get("datetime")) < 0) {
                list.add(m);
            }
        }
        list.sort((a, b) -> ((String) b.get("datetime")).compareTo((String) a.get("datetime")));
        return ok("msgs", list);
    }

    private Object getHelpLink(Req r) {
        return ok("link_url", "http://127.0.0.1:" + port() + "/help");
    }

    // ---- payments ----

    private Object getLastPayMethod(Req r) {
        User u = r.user();
        long t;
        try {
            t = Long.parseLong(r.f("timestamp"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid signature");
        }
        if (!sign(t).equals(r.f("sign")) && !sign(t - 1).equals(r.f("sign")) && !sign(t + 1).equals(r.f("sign"))) {
            throw new Fail(400, "Invalid signature");
        }
        List<Map<String, String>> types = new ArrayList<>();
        if (!u.cardLast4.isEmpty()) types.add(Map.of("payment_type", "3", "card_num", u.cardLast4, "card_type", u.cardBrand));
        if (!u.transactCard.isEmpty()) types.add(Map.of("payment_type", "4", "card_num", u.transactCard, "card_type", ""));
        return ok("payment_types", types, "last_pay_type", u.lastPayType,
                "key", Base64.getEncoder().encodeToString(PUBLISHABLE_KEY.getBytes(StandardCharsets.UTF_8)));
    }

    /** What the app signs: chars 16..31 of md5 hex of seconds + "csc" + MM-dd-yyyy (New York). */
    static String sign(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
        f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((seconds + "csc" + f.format(seconds * 1000))
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : d) s.append(String.format("%02x", b));
            return s.substring(16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object refillAccountCredit(Req r) {
        User u = r.user();
        String order = r.f("order_no").isEmpty() ? ServerState.hex(8) : r.f("order_no");
        int cents = r.cents("money");
        String method = r.f("pay_method"), kind;
        if (cents <= 0) throw declined("Invalid amount", order);
        if (!u.orders.add(order)) throw declined("Duplicate order", order);
        if ("3".equals(method)) {
            if (u.cardLast4.isEmpty() || !u.cardLast4.equals(r.f("card_number"))) throw declined("No such card on file", order);
            kind = "Credit Card";
        } else if ("4".equals(method)) {
            if (u.transactCard.isEmpty() || !u.transactCard.equals(r.f("card_number"))) throw declined("No such Transact card", order);
            kind = "Transact Card";
        } else if ("1".equals(method)) {
            if (r.f("stripe_token").isEmpty() || !state.usedStripeTokens.add(r.f("stripe_token"))) {
                throw declined("Invalid payment token", order);
            }
            kind = "Google Pay";
        } else {
            throw declined("Unknown payment method", order);
        }
        u.lastPayType = method;
        state.record(u, u.transactions, cents, kind, order);
        return ok("balance", String.valueOf(u.balance), "order_id", order, "transaction_status", "approved",
                "message", "Transaction successful");
    }

    private static Fail declined(String message, String order) {
        return new Fail(400, message, "order_id", order, "transaction_status", "declined");
    }

    private Object setAutoRefillV2(Req r) {
        User u = r.user();
        int amount = r.cents("auto_amount"), threshold = r.cents("auto_threshold");
        if (amount <= 0 || threshold < 0) throw new Fail(400, "Invalid auto refill amount");
        u.autoRefill = "1".equals(r.f("auto_status"));
        u.autoAmount = amount;
        u.autoThreshold = threshold;
        return ok("message", u.autoRefill ? "Auto refill is on" : "Auto refill is off");
    }

    private Object getAutoRefill(Req r) {
        User u = r.user();
        String order = r.f("uuid").isEmpty() ? ServerState.hex(8) : r.f("uuid");
        String why = !u.autoRefill ? "Auto refill is off" : u.balance >= u.autoThreshold
                ? "Balance is not below the auto refill threshold" : u.cardLast4.isEmpty() ? "No card on file"
                : !u.orders.add(order) ? "Duplicate order" : null;
        if (why != null) throw new Fail(202, why, "order_id", order, "transaction_status", "not_charged");
        state.record(u, u.transactions, u.autoAmount, "Auto Refill", order);
        return ok("refill_amount", String.valueOf(u.autoAmount), "account_balance", String.valueOf(u.balance),
                "order_id", order, "transaction_status", "approved", "message", "Auto refill successful");
    }

    private Object getVerifyTransactInfo(Req r) {
        User u = r.user();
        if (!r.f("card_number").matches("\\d{6,19}")) throw new Fail(400, "Invalid Transact card number");
        u.transactCard = r.f("card_number").substring(r.f("card_number").length() - 4);
        return ok("message", "Transact card added");
    }

    // ---- histories ----

    private Object getTrasactionHistory(Req r) {
        return ok("transactions", r.user().transactions);
    }

    private Object getUsageHistory(Req r) {
        return ok("usages", r.user().usages);
    }

    private Object getRefundHistory(Req r) {
        List<Map<String, Object>> newestFirst = new ArrayList<>(r.user().refunds);
        Collections.reverse(newestFirst);
        return ok("transactions", newestFirst);
    }

    // ---- referrals ----

    private Object getReferring(Req r) {
        User u = r.user();
        return ok("success", u.pendingBonus > 0 ? "true" : "false", "amount", String.valueOf(u.pendingBonus));
    }

    private Object updateReferring(Req r) {
        User u = r.user();
        if (u.pendingBonus <= 0) return ok("success", "false");
        state.record(u, u.transactions, u.pendingBonus, "Referral Bonus", "");
        u.pendingBonus = 0;
        return ok("success", "true", "account_balance", String.valueOf(u.balance));
    }

    private Object setReferredMark(Req r) {
        User u = r.user();
        User referrer = state.byId(u.referredBy);
        if (referrer == null || u.referralMarked) return ok("success", "false");
        u.referralMarked = true;
        referrer.pendingBonus += bonusOf(referrer);
        return ok("success", "true");
    }

    private Object getReferSuccess(Req r) {
        User u = r.user();
        int count = 0;
        for (User x : state.users) if (x.referredBy.equals(u.id) && x.referralMarked) count++;
        Map<String, Object> incentive = new LinkedHashMap<>();
        incentive.put("status", u.signUpBonus > 0 ? "1" : "0");
        incentive.put("bonus_time", u.signUpBonus > 0 ? u.bonusTime : "0000-00-00 00:00:00");
        incentive.put("bonus", String.valueOf(u.signUpBonus));
        incentive.put("error_msg", "");
        return ok("success", String.valueOf(count), "referral_bonus", String.valueOf(bonusOf(u)), "incentive", incentive);
    }

    // ---- reports ----

    private Object sendFeedback(Req r) {
        if (r.f("text").isEmpty()) throw new Fail(400, "Please enter your feedback");
        state.feedback.add(Map.of("user_id", r.user().id, "text", r.f("text")));
        return ok("message", "Thank you for your feedback");
    }

    private Object sendProblem(Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user_id", r.user().id);
        for (int i = 0; i < 6; i++) m.put("f" + i, r.f("f" + i));
        state.problems.add(m);
        return ok("message", "Your service request has been sent");
    }

    private Object uploadCheckMachine(Req r) {
        Map<String, String> m = new LinkedHashMap<>(r.form);
        m.put("user_id", r.user().id);
        state.machineChecks.add(m);
        return ok("message", "Received");
    }

    private Object doCoinCollection(Req r) {
        return report(r, state.coinCollections);
    }

    private Object doErrorRepoet(Req r) {
        return report(r, state.errorReports);
    }

    private Object report(Req r, List<Map<String, String>> log) {
        String hex = r.f("hex").replace(" ", "");
        if (hex.isEmpty() || !hex.matches("(?i)([0-9a-f]{2})+")) throw new Fail(400, "Invalid report data");
        log.add(Map.of("user_id", r.user().id, "hex", hex));
        return ok("message", "Received");
    }
}
