/*
 * Robolectric tests of ConfigManager storage and of the Utils helpers. The first test stores the
 * user, reads the private prefs field by reflection to see how the token and password are stored,
 * reloads with initData, and checks that removeUserInfo clears only the user's fields. The other
 * tests check cent amounts against dollars, the 16-byte value token layout, packet framing, and
 * how a spend reply is parsed. After each test the looper is idled and the stored user is removed.
 */
package com.sytavo.cscswlaundry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The stored user across a restart and a sign-out, and the money, token and packet rules of Utils. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndUtilsTest {
    /**
     * Four bytes, to fill the token's vendor slot at offsets 6 to 9.
     */
    private static final byte[] VENDOR = "CSC1".getBytes(StandardCharsets.US_ASCII);

    @After
    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ConfigManager.removeUserInfo();
    }

    @Test
    public void userSurvivesRestartWithTokenEncryptedAndSignOutDropsOnlyTheUser() throws Exception {
        AppConfig.USER_NAME = "cfg@example.com";
        AppConfig.USER_ID = "1042";
        AppConfig.ACNT_BALANCE = "1250";
        AppConfig.USER_TOKEN = "session-token-1042";
        AppConfig.PWD = "secret-pwd-1042";
        AppConfig.AUTO_REFILL_THRESHOLD = "7";
        ConfigManager.saveUserInfo();
        AppConfig.LOCATION_NAME = "Maple Court Laundry";
        ConfigManager.saveLocationInfo();

        Field field = ConfigManager.class.getDeclaredField("prefs");
        field.setAccessible(true);
        // prefs is private, so reflection reads what was actually written.
        String stored = ((SharedPreferences) field.get(null)).getString("user_token", "");
        // "ENCRYPT-" has 8 characters, so a longer value means something follows the prefix.
        assertTrue(stored, stored.startsWith("ENCRYPT-") && stored.length() > 8);
        assertFalse(stored.contains("session-token"));
        String pwd = ((SharedPreferences) field.get(null)).getString("pwd", "");
        assertTrue(pwd, pwd.startsWith("ENCRYPT-") && !pwd.contains("secret-pwd"));

        AppConfig.USER_NAME = AppConfig.USER_ID = AppConfig.ACNT_BALANCE = AppConfig.USER_TOKEN = AppConfig.PWD = "";
        AppConfig.LOCATION_NAME = AppConfig.AUTO_REFILL_THRESHOLD = "";
        // Blanking the statics first proves that the values come back from storage.
        ConfigManager.initData();
        assertEquals("cfg@example.com", AppConfig.USER_NAME);
        assertEquals("1042", AppConfig.USER_ID);
        assertEquals("1250", AppConfig.ACNT_BALANCE);
        assertEquals("session-token-1042", AppConfig.USER_TOKEN);
        assertEquals("secret-pwd-1042", AppConfig.PWD);

        ConfigManager.removeUserInfo();
        ConfigManager.initData();
        assertEquals("", AppConfig.USER_NAME);
        assertEquals("", AppConfig.USER_ID);
        assertEquals("", AppConfig.USER_TOKEN);
        assertEquals("", AppConfig.PWD);
        assertEquals("", AppConfig.ACNT_BALANCE);
        // The place and the auto-refill settings outlive the user.
        assertEquals("Maple Court Laundry", AppConfig.LOCATION_NAME);
        // The auto-refill threshold also outlives the user's removal.
        assertEquals("7", AppConfig.AUTO_REFILL_THRESHOLD);
    }

    @Test
    public void moneyIsCentsShownAsDollarsAndBalanceMustCoverPrice() {
        // Values are cents: "1250" gives $12.50, and an empty string gives $0.00.
        assertEquals("$12.50", Utils.formatMoney("1250"));
        assertEquals("$0.05", Utils.formatMoney("5"));
        assertEquals("$0.00", Utils.formatMoney(""));
        // Equal amounts are enough; one cent short, or an empty balance, is not.
        assertTrue(Utils.enoughBalance("175", "175"));
        assertFalse(Utils.enoughBalance("174", "175"));
        assertFalse(Utils.enoughBalance("", "1"));
    }

    @Test
    public void valueTokenCarriesBalanceVendorAndSequence() {
        // Bytes 0 and 1 hold "VT", bytes 6 to 9 the vendor, byte 13 the sequence, and bytes 14 and
        // 15 the checksum.
        byte[] token = Utils.buildValueToken(70_000, VENDOR, 3);
        assertEquals(16, token.length);
        assertEquals("VT", new String(token, 0, 2, StandardCharsets.US_ASCII));
        assertEquals("70000", Utils.getBalanceFromValue(token, false));
        assertArrayEquals(VENDOR, Arrays.copyOfRange(token, 6, 10));
        assertEquals(3, token[13]);
        int sum = 0;
        // The mask makes each byte count unsigned, and bytes 14 and 15 hold the sum big-endian.
        for (int i = 0; i < 14; i++) sum += token[i] & 0xFF;
        assertEquals(sum, ((token[14] & 0xFF) << 8) | (token[15] & 0xFF));
        assertEquals("0", Utils.getBalanceFromValue(null, false));
        assertArrayEquals(token, Utils.hexStringToByteArray(Utils.byteToHexString(token)));
        assertNull(Utils.hexStringToByteArray(""));
    }

    @Test
    public void packetsAreFramedCheckedAndSpendPackIsTakenFromReply() {
        byte[] request = Utils.packetFormater("GP1234".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0x02, request[0]);
        // The length field does not count the 5 framing bytes.
        assertEquals(request.length, Utils.getLengthFromToken(request) + 5);
        assertEquals(-1, Utils.getLengthFromToken(new byte[] {0x02}));

        byte[] token = Utils.buildValueToken(1075, VENDOR, 8);
        // Data layout: 'S', 'E', result code 0, a two-byte price, then the 16-byte token at offset
        // 5.
        byte[] data = new byte[21];
        data[0] = 'S';
        data[1] = 'E';
        data[3] = 0x01; // price 0x01AF = 431 cents, after the result code 0x00
        data[4] = (byte) 0xAF;
        System.arraycopy(token, 0, data, 5, 16);
        byte[] reply = Utils.packetFormater(data);
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(Utils.checkErrorcode(screen, reply));
        assertFalse(Utils.priceMismached(reply));
        byte[] pack = Utils.packVerify(reply);
        assertEquals(18, pack.length);
        assertEquals("431", Utils.getPriceFromValue(reply));
        assertEquals(Utils.byteToHexString(token), Utils.getMyTFromTs(pack));

        // A reply whose result byte is 0x12 is reported as a price mismatch, and its price 0x00C8
        // reads back as 200.
        byte[] changed = Utils.packetFormater(new byte[] {'S', 'E', 0x12, 0x00, (byte) 0xC8});
        assertTrue(Utils.priceMismached(changed));
        assertEquals("200", Utils.getPriceFromValue(changed));

        // Changing the last byte breaks the frame check, so checkErrorcode fails and shows a
        // dialog.
        reply[reply.length - 1]++;
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Utils.checkErrorcode(screen, reply));
        assertNotNull(ShadowDialog.getLatestDialog());
        // A nonzero result code of 0x05 also fails the check.
        assertFalse(Utils.checkErrorcode(screen, Utils.packetFormater(new byte[] {'S', 'E', 0x05})));
    }
}
