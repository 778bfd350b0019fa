package com.sytavo.cscswlaundry.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed check value of a reader command: the first 8 bytes of its HMAC-SHA256 under the key.
 */
public class Encrypt {
    private final SecretKeySpec key;

    public Encrypt(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    public byte[] encryptData(byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        return Arrays.copyOf(mac.doFinal(data), 8);
    }
}
