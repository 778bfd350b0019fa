/*
 * Holds the app's settings and signed-in state as public static fields, which any class reads and
 * writes directly. The first group are per-environment arrays, each with a single entry, selected
 * by serverType. The single-valued fields after them, such as WASHBOARD_URL and VENDOR_ID, start
 * empty, and nothing in this class copies the array entries into them. The remaining fields mirror
 * account, card, location and feature values for the current session.
 */
package com.sytavo.cscswlaundry.config;

/**
 * App-wide settings and session state. The server lists are indexed by serverType; the server
 * address is the "laundry.server" system property, pointing at this machine by default.
 */
public class AppConfig {
    /**
     * The property is read once, when the class loads. Setting it later changes neither SERVER nor
     * the arrays built from it.
     */
    private static final String SERVER = System.getProperty("laundry.server", "http://127.0.0.1:8765");

    /**
     * Index into every array below. Each array has one entry, so any value other than 0 throws
     * ArrayIndexOutOfBoundsException when used.
     */
    public static int serverType = 0;
    public static String[] WASHBOARD_URLS = {SERVER};
    public static String[] VALUE_CODE_URLS = {SERVER};
    public static String[] APPLESIGNINURL_WEBS = {SERVER};
    public static String[] VENDOR_IDS = {"CSC1"};
    public static String[] GLOBAL_SRCS = {"CSC0000"};
    public static String[] SEGMENT_KEYS = {"segment-write-key"};
    public static int[] GOOGLE_PAYS = {3};
    public static String[] ITERBALE_KEYS = {"iterable-api-key"};

    public static String WASHBOARD_URL = "";
    public static String VALUE_URL = "";
    public static String appleUrl = "";
    public static String VENDOR_ID = "";
    public static String HARDCODE_SRC = "";
    public static String SRC = "";
    public static String segmentKey = "";
    public static int googlepay;

    /**
     * Session fields start as "" rather than null, so string methods work on them before sign-in.
     * Numeric and yes/no values, such as the balances and AUTO_REFILL, are kept as text.
     */
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String USER_EMAIL = "";
    public static String PWD = "";
    public static String USER_TOKEN = "";
    public static String WASHBOARD_KEY = "";
    public static String ACNT_NO = "";
    public static String ACNT_BALANCE = "";
    public static String CREDIT_BALANCE = "";
    public static String BONUS_BALANCE = "";
    public static String VALUE_TOKEN = "";
    public static String TOKEN_LIST = "";
    public static String DEVICE_UUID = "";
    public static String CARD_NO = "";
    public static String CARD_TYPE = "";
    public static String CARD_BALANCE = "";
    public static String STUDENT_CARD_NO = "";
    public static String BIND_CARD = "";
    public static String BIND_STUDENT_CARD = "";
    public static String IS_GET_BONUS = "";
    public static String REFERRING = "";
    public static String REFERRED = "";
    public static String AMOUNT_REFERRED = "";
    public static String USER_LEVEL = "";
    public static String USER_PHONE = "";
    public static String COUNTRY_CODE = "";
    public static String AUTO_REFILL = "";
    public static String AUTO_REFILL_THRESHOLD = "";
    public static String AUTO_REFILL_AMOUNT = "";
    public static String HIDE_REFUND = "";
    public static String REFERAL_Ability = "";
    public static String REFERAL_Bonus = "";
    public static String LAUNDRY_PORTAL_VERSION = "";
    public static String LOCATION_ID = "";
    public static String LOCATION_NAME = "";
    public static String SITE_CODE = "";
    public static String DEVICE_TYPE = "";
    public static String ZIPCODE = "";
    public static String LOCATION_CODE = "";
    public static String BT_CAPABILITY = "";
    public static String MOBIL_CAPABILITY = "";
    public static String MACHINE_METHOD = "";
    public static String SMS_Ability = "";
    public static String BONUS_Ability = "";
    public static String OFFLINE = "";
    public static String GOOGLE_ABILITY = "";
    public static String FACEBOOK_ABILITY = "";
    public static String NO_ROOMS = "";
    public static String LOCATION_ULN = "";
    public static String IS_SUPPORT_TRANSACT = "";
    public static String USED_ROOM_ID = "";
    public static String API_STATUS = "";
    public static String SHOW_PIRVACY = "";
    /**
     * These counters start at 0, and the flag below starts false, through Java's default values
     * rather than an assignment.
     */
    public static int START_SUCC_TIMES;
    public static int START_SUCC_TIMES_NORMAL;
    public static boolean NEED_SHOW_DIALOG_WHEN_CLICK_REMIND;
    public static String NEW_MESSAGE_UPDATE_DATE = "";

    public static String register_flow = "";
    public static String referral_program = "";
    public static String HOME_FREE_LAUNDRY_CARD_SHOW = "";
    public static String MENU_REFER_A_NEIGHBOUR_LABEL = "";
    /**
     * The only session flag given a non-empty start value, so it reads as "false" until something
     * sets it.
     */
    public static String HOME_ITERABLE_INBOX = "false";
    public static String referring_uid = "";
    public static String referring_link = "";
    public static String uniqueID = "";
    public static int AppVersionNum;
}
