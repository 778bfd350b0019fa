// Stand-in for the state of the laundry app's backend (accounts, keys, sessions, balances, locations, histories),
// which can't be had here. Used by LaundryServer; tests read and adjust it through LaundryServer.state().
package com.sytavo.stub.server;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerState {
    public static final String DEMO_SRC = "CSC0101";
    public static final String SMALL_SRC = "CSC0102";
    /** A location on an older portal (2050). */
    public static final String OLD_PORTAL_SRC = "CSC0103";
    static final String[] BRANDS = {"AMERICAN E", "DISCOVER", "MASTERCARD", "VISA"};
    static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public String id, accountNumber, email, password, phone = "", countryCode = "1", src = "", appToken = "",
                socialId = "", appleToken = "", referredBy = "", cardLast4 = "", cardBrand = "", transactCard = "",
                lastPayType = "", bonusTime = "";
        public boolean banned, autoRefill, referralMarked;
        public int balance, autoAmount = 1000, autoThreshold = 500, pendingBonus, seq = 1, signUpBonus;
        /** Balance in the last value token issued to the user: a spend pack is charged from it. */
        int tokenBalance;
        final Set<Integer> appliedSeqs = new HashSet<>();
        final Set<String> orders = new HashSet<>();
        public final List<Map<String, Object>> transactions = new ArrayList<>(), usages = new ArrayList<>(),
                refunds = new ArrayList<>();
    }

    public static class Location {
        String location_name, sitecode, device_type = "1", zipcode, machine_selection_method = "2", uln,
                bluetooth_capability = "1", mobile_compatibility = "1", sms_ability = "1", bonus_ability = "1",
                referal_ability = "1", offline = "1", location_id, facebook_ability = "1", google_ability = "1",
                hide_refund = "0", transact = "1", laundry_portal_version = "2600";
        transient String src;
        transient int referralBonus = 500;
        transient List<Room> rooms = new ArrayList<>();
    }

    public static class Room {
        String id, room_id, room_name;
        transient int washers, washersBusy, dryers, dryersBusy;

        Room(String id, String roomId, String name, int washers, int washersBusy, int dryers, int dryersBusy) {
            this.id = id; room_id = roomId; room_name = name;
            this.washers = washers; this.washersBusy = washersBusy; this.dryers = dryers; this.dryersBusy = dryersBusy;
        }
    }

    public final List<User> users = new ArrayList<>();
    public final Map<String, Location> locations = new LinkedHashMap<>();
    public final List<Map<String, Object>> announcements = new ArrayList<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** API name -> HTTP code that every call of it is answered with, while it stays here (set by tests). */
    public final Map<String, Integer> failing = new HashMap<>();
    /** API name -> how many calls of it have arrived. */
    public final Map<String, Integer> calls = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>(), problems = new ArrayList<>(),
            machineChecks = new ArrayList<>(), coinCollections = new ArrayList<>(), errorReports = new ArrayList<>(),
            outbox = new ArrayList<>();
    final Set<String> apiKeys = new HashSet<>(), usedStripeTokens = new HashSet<>();
    final Map<String, User> sessions = new HashMap<>();
    private int nextId = 1001;

    ServerState() {
        Location a = location(DEMO_SRC, "Maple Court Laundry", "MAPLE1", "101", "10001", "ULN-4471");
        a.rooms.add(new Room("1", "R0101", "Building A Basement", 6, 2, 6, 1));
        a.rooms.add(new Room("2", "R0102", "Building B Laundry", 4, 0, 4, 3));
        Location b = location(SMALL_SRC, "Cedar Hall Laundry", "CEDAR1", "102", "10002", "ULN-5820");
        b.rooms.add(new Room("3", "R0201", "Cedar Hall Ground Floor", 3, 1, 3, 0));
        Location c = location(OLD_PORTAL_SRC, "Birch Lane Laundry", "BIRCH1", "103", "60614", "ULN-6392");
        c.laundry_portal_version = "2050";
        c.rooms.add(new Room("4", "R0301", "Birch Lane Lower Level", 2, 1, 2, 2));
        announce("Welcome", "Pay for washers and dryers with your phone.", "2024-01-05 09:00:00");
        announce("New dryers", "Building B has new dryers.", "2024-03-12 10:30:00");
    }

    private Location location(String src, String name, String sitecode, String id, String zip, String uln) {
        Location l = new Location();
        l.src = src; l.location_name = name; l.sitecode = sitecode; l.location_id = id; l.zipcode = zip; l.uln = uln;
        locations.put(src, l);
        return l;
    }

    /** Adds a user at once (for tests and demos); registration does the same through the API. */
    public synchronized User addUser(String email, String password, String phone, String countryCode) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.accountNumber = "8" + String.format("%06d", Integer.parseInt(u.id));
        u.email = email; u.password = password; u.phone = phone == null ? "" : phone;
        u.countryCode = countryCode == null || countryCode.isEmpty() ? "1" : countryCode;
        users.add(u);
        return u;
    }

    public synchronized User user(String emailOrPhone) {
        for (User u : users) if (emailOrPhone.equalsIgnoreCase(u.email) || emailOrPhone.equals(u.phone)) return u;
        return null;
    }

    synchronized User byId(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** The 4-digit code last sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes every issued API key invalid: the next call gets 403 until getNewApiKey is called. */
    public synchronized void expireApiKeys() {
        apiKeys.clear();
    }

    public synchronized void announce(String title, String body, String datetime) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title); m.put("body", body); m.put("datetime", datetime);
        announcements.add(m);
    }

    synchronized String issueSession(User u) {
        String token = hex(16);
        sessions.put(token, u);
        return token;
    }

    public synchronized void revokeSessions(User u) {
        sessions.values().removeIf(x -> x == u);
    }

    /** The value token for the user's balance, as hex (what getToken answers). */
    public synchronized String valueToken(User u) {
        u.tokenBalance = u.balance;
        return Utils.byteToHexString(Utils.buildValueToken(u.balance, vendor(), u.seq));
    }

    static byte[] vendor() {
        return Arrays.copyOf(AppConfig.VENDOR_IDS[0].getBytes(StandardCharsets.US_ASCII), 4);
    }

    /** Balance change with its history entry: list gets {date, amount, type, order_id, balance}. */
    synchronized Map<String, Object> record(User u, List<Map<String, Object>> list, int cents, String type,
                                            String orderId) {
        u.balance += cents;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", now());
        m.put("amount", String.valueOf(Math.abs(cents)));
        m.put("type", type);
        m.put("order_id", orderId);
        m.put("balance", String.valueOf(u.balance));
        list.add(m);
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
