// Stands in for the laundry machine's Bluetooth reader, a device that can't be had here. It speaks the
// reader's protocol in the app's own packet and value-token formats (utils.Utils): it takes the written
// parts, rebuilds each request packet and answers VI, GP, SE, FC, GV, GI and CO with a reply packet
// whose result code is at [5]. Plain Java; the tests' MachineLink joins it to Robolectric's Bluetooth.
package com.sytavo.stub.machine;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class LaundryMachine {
    public static final byte OK = 0x00;
    public static final byte UNKNOWN_COMMAND = 0x01;
    public static final byte PRICE_CHANGED = 0x12;
    public static final byte LOW_BALANCE = 0x13;
    public static final byte WRONG_VENDOR = 0x14;
    /** VI machine type of a coin-pulse machine: it takes any whole number of pulses. */
    public static final int PULSE = 0x07;

    /** Advertised name: product code (2) + room SRC (7) + serial (6) + machine number (3). */
    public final String name;
    public int type = 0x01;
    /** Vend price in cents; -1 (sent as FF FF) for a cycle-card machine whose cycle is not chosen yet. */
    public int price = 150;
    /** GP flags: 0x02 cycle card pending, 0x04 start button enabled, 0x08 pressed, 0x10 top-off, 0x20 super cycle. */
    public int flags = 0x04;
    /** Minutes a paid top-off adds to a running cycle; above 0 the machine offers top-off. */
    public int topOffMinutes = 0;
    public int cycleMinutes = 30;
    public int remainingMinutes = 0;
    /** GI 0x01: 0 dryer, 1 washer. */
    public int washer = 1;
    public String uln = "1000";
    public String roomId = "1";
    /** The operator's vendor id, as the value tokens the server issues carry it at bytes 6..9. */
    private final byte[] vendor = Arrays.copyOf(AppConfig.VENDOR_IDS[0].getBytes(StandardCharsets.US_ASCII), 4);
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();

    public LaundryMachine(String productCode, String src, String serial, String number) {
        name = productCode + src + serial + number;
    }

    /** Takes one written part; returns the reply packet once a whole request has arrived, else null. */
    public byte[] receive(byte[] part) {
        request.write(part, 0, part.length);
        byte[] packet = request.toByteArray();
        if (packet.length < 5 || packet.length - 5 != Utils.getLengthFromToken(packet)) {
            return null;
        }
        request.reset();
        String command = new String(packet, 3, 2, StandardCharsets.US_ASCII);
        byte[] payload = Arrays.copyOfRange(packet, 5, packet.length - 2);
        switch (command) {
            case "VI":
                return reply(command, OK, new byte[]{0x01, 0x00, 0x00, (byte) type});
            case "GP":
                if (!Arrays.equals(payload, vendor)) {
                    return reply(command, WRONG_VENDOR, new byte[0]);
                }
                int offer = flags | (topOffMinutes > 0 ? 0x10 : 0);
                int machine = Integer.parseInt(name.substring(15));
                return reply(command, OK, new byte[]{(byte) (price >> 8), (byte) price, (byte) offer,
                        (byte) (machine >> 8), (byte) machine, (byte) topOffMinutes});
            case "SE":
                return spend(payload);
            case "GV":
                return reply(command, OK, concat(new byte[]{5}, item(1, uln), item(2, roomId),
                        item(3, name.substring(15)), item(4, name.substring(15)),
                        item(14, "00000000" + name.substring(0, 2) + name.substring(9, 15))));
            case "GI":
                int[] info = {remainingMinutes, washer, remainingMinutes > 0 ? 1 : 0};
                return reply(command, OK, new byte[]{payload[0], (byte) info[payload[0]]});
            case "FC":
            case "CO":
                return reply(command, OK, new byte[0]);
            default:
                return reply(command, UNKNOWN_COMMAND, new byte[0]);
        }
    }

    /**
     * SE payload: price (uint16) + value token. The token's balance must cover the price; the reply
     * carries the spend pack [price][token with balance - price and the next sequence number].
     */
    private byte[] spend(byte[] payload) {
        int sent = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
        boolean priceOk = type == PULSE ? price > 0 && sent > 0 && sent % price == 0 : sent == price;
        if (!priceOk) {
            return reply("SE", PRICE_CHANGED, new byte[]{(byte) (price >> 8), (byte) price});
        }
        byte[] token = Arrays.copyOfRange(payload, 2, payload.length);
        int balance = Integer.parseInt(Utils.getBalanceFromValue(token, false));
        if (balance < sent) {
            return reply("SE", LOW_BALANCE, new byte[0]);
        }
        int sequence = ((token[10] & 0xFF) << 24) | ((token[11] & 0xFF) << 16) | ((token[12] & 0xFF) << 8) | (token[13] & 0xFF);
        byte[] newToken = Utils.buildValueToken(balance - sent, Arrays.copyOfRange(token, 6, 10), sequence + 1);
        remainingMinutes = remainingMinutes > 0 && topOffMinutes > 0 ? remainingMinutes + topOffMinutes : cycleMinutes;
        return reply("SE", OK, concat(new byte[]{payload[0], payload[1]}, newToken));
    }

    private static byte[] reply(String command, byte code, byte[] data) {
        return Utils.packetFormater(concat(command.getBytes(StandardCharsets.US_ASCII), new byte[]{code}, data));
    }

    private static byte[] item(int type, String text) {
        byte[] value = text.getBytes(StandardCharsets.US_ASCII);
        return concat(new byte[]{(byte) type, (byte) value.length}, value);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
