// Stand-in for the laundry backend's portal pages (card binding, profile, referral, refund request, help), which
// can't be had here. The app posts user_id, token and url to /auth/mobile_access and gets the page for that url.
package com.sytavo.stub.server;

import com.sytavo.stub.server.LaundryServer.Fail;
import com.sytavo.stub.server.ServerState.Location;
import com.sytavo.stub.server.ServerState.User;

import java.math.BigDecimal;
import java.net.URI;
import java.time.YearMonth;
import java.util.Map;

public class Pages {
    /** What the card page runs once a card is saved: the app's JS bridge registered as cardSuccessful_JS. */
    public static final String CARD_SUCCESS_CALL = "cardSuccessful_JS.cardSuccessful('%s', '%s')";
    static final String DONE = "<p><a href=\"#back_to_Kiosoft\">Done</a></p>";

    static String serve(LaundryServer s, String path, Map<String, String> form) {
        if (path.equals("/help")) {
            return page("Help", "<p>Choose your laundry location, then start a washer or dryer by scanning its QR code"
                    + " or typing its machine number. Add funds or turn on auto refill from your account.</p>");
        }
        String token = form.getOrDefault("token", "");
        User u = s.state().sessions.get(token);
        if (path.equals("/auth/mobile_access")) {
            if (u == null || !u.id.equals(form.get("user_id"))) throw new Fail(401, "Please sign in again");
            try {
                path = URI.create(form.getOrDefault("url", "")).getPath();
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "Invalid page address");
            }
        }
        if (u == null) throw new Fail(401, "Please sign in again");
        switch (path) {
            case "/usbind":
                return card(u, token, form);
            case "/tenant/request_refund":
                return refund(s.state(), u, token, form);
            case "/tenant/profile":
                Location l = s.state().locations.get(u.src);
                return page("My Profile", "<p>Email: " + esc(u.email) + "</p><p>Phone: " + esc(u.phone)
                        + "</p><p>Account number: " + u.accountNumber + "</p><p>Laundry location: "
                        + (l == null ? "" : esc(l.location_name)) + "</p><p>Balance: " + money(u.balance) + "</p>" + DONE);
            case "/tenant/referral":
                int count = 0;
                for (User x : s.state().users) if (x.referredBy.equals(u.id) && x.referralMarked) count++;
                return page("Refer a Neighbor", "<p>Share your referral code <b>" + u.id + "</b>. Neighbors who sign up"
                        + " with it get a sign-up bonus, and you earn a bonus when they do laundry.</p><p>Successful"
                        + " referrals: " + count + "</p>" + DONE);
            default:
                throw new Fail(404, "Page not found");
        }
    }

    private static String card(User u, String token, Map<String, String> f) {
        String error = "";
        if (f.containsKey("card_number")) {
            String n = f.get("card_number").replaceAll("[ -]", ""), brand = brand(n), exp = f.getOrDefault("expiry", "");
            error = brand == null || !luhn(n) ? "Please enter a valid card number"
                    : !exp.matches("(0[1-9]|1[0-2])/\\d{2}") || YearMonth.of(2000 + Integer.parseInt(exp.substring(3)),
                    Integer.parseInt(exp.substring(0, 2))).isBefore(YearMonth.now()) ? "Please enter a valid expiry date"
                    : !f.getOrDefault("cvc", "").matches("\\d{3,4}") ? "Please enter a valid security code" : "";
            if (error.isEmpty()) {
                u.cardLast4 = n.substring(n.length() - 4);
                u.cardBrand = brand;
                return page("Card saved", "<p>" + brand + " ending in " + u.cardLast4 + " is saved.</p><script>"
                        + String.format(CARD_SUCCESS_CALL, u.cardLast4, brand) + ";</script>");
            }
        }
        return page("Add a Card", "<p>" + error + "</p><form method=\"post\" action=\"/usbind\">" + hidden(token)
                + "<p>Card number <input name=\"card_number\" inputmode=\"numeric\"></p>"
                + "<p>Expiry (MM/YY) <input name=\"expiry\"></p><p>Security code <input name=\"cvc\"></p>"
                + "<button type=\"submit\">Save card</button></form>");
    }

    static String brand(String n) {
        if (!n.matches("\\d{13,19}")) return null;
        if (n.matches("3[47]\\d{13}")) return "AMERICAN E";
        if (n.matches("(6011|65|64[4-9])\\d+")) return "DISCOVER";
        if (n.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720)\\d+")) return "MASTERCARD";
        return n.startsWith("4") ? "VISA" : null;
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String refund(ServerState st, User u, String token, Map<String, String> f) {
        String error = "";
        if (f.containsKey("amount")) {
            int cents;
            try {
                cents = new BigDecimal(f.get("amount").replace("$", "").trim()).movePointRight(2).intValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                cents = 0;
            }
            error = cents <= 0 || cents > u.balance ? "Please enter an amount up to your balance of " + money(u.balance)
                    : f.getOrDefault("reason", "").trim().isEmpty() ? "Please tell us why you need a refund" : "";
            if (error.isEmpty()) {
                Map<String, Object> m = st.record(u, u.refunds, -cents, "Refund", "R" + ServerState.hex(4));
                m.put("status", "Pending");
                m.put("reason", f.get("reason").trim());
                return page("Refund requested", "<p>Your refund request for " + money(cents)
                        + " has been received.</p>" + DONE);
            }
        }
        return page("Request a Refund", "<p>Balance: " + money(u.balance) + "</p><p>" + esc(error)
                + "</p><form method=\"post\" action=\"/tenant/request_refund\">" + hidden(token)
                + "<p>Amount ($) <input name=\"amount\" inputmode=\"decimal\"></p><p>Reason <input name=\"reason\"></p>"
                + "<button type=\"submit\">Request refund</button></form>");
    }

    private static String hidden(String token) {
        return "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">";
    }

    static String money(int cents) {
        return String.format("$%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
