/*
 * Encrypts and decrypts strings with AES in GCM mode, using one 256-bit key per alias. getKey
 * reads an alias's key as Base64 from the private "keystore" preferences, or makes and stores one
 * the first time it is asked for. initKeyStore makes sure the "apiKey" and "userToken" keys exist
 * up front. encrypt lets the cipher pick a fresh IV and hands it to ConfigManager under ivPrefKey.
 * decrypt needs that same IV and the same alias back, so a value can only be read after its
 * matching encrypt.
 */
package com.sytavo.cscswlaundry.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sytavo.cscswlaundry.MyApplication;
import com.sytavo.cscswlaundry.config.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM encryption of stored secrets under a key per alias. The keys are made once and kept in
 * the app's private "keystore" preferences.
 */
public class KeyStoreEntityUtils {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    public static void initKeyStore() throws NoSuchAlgorithmException {
        getKey("apiKey");
        getKey("userToken");
    }

    /**
     * Once an alias has a stored key, every later call returns that same key. If the entry is
     * removed, the next call makes a new key, and data encrypted earlier under that alias no
     * longer decrypts.
     */
    private static SecretKey getKey(String alias) throws NoSuchAlgorithmException {
        SharedPreferences keys = MyApplication.Companion.getAppContext()
                .getSharedPreferences("keystore", Context.MODE_PRIVATE);
        String stored = keys.getString(alias, null);
        if (stored != null) return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // apply writes the preference in the background, but the new key is returned either way.
        keys.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        return key;
    }

    /** Encrypts under the alias's key and saves the new IV under ivPrefKey. */
    public static byte[] encrypt(String plain, String ivPrefKey, String alias)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed, so the cipher makes a new one on each call. It is saved before
        // returning because the ciphertext alone cannot be decrypted without it.
        cipher.init(Cipher.ENCRYPT_MODE, getKey(alias));
        ConfigManager.saveEncryptIV(cipher.getIV(), ivPrefKey);
        // doFinal returns the ciphertext with GCM's authentication tag at its end, and decrypt
        // checks that tag with its 128-bit tag length.
        return cipher.doFinal(plain.getBytes("UTF-8"));
    }

    public static String decrypt(byte[] encrypted, byte[] iv, String alias)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException, KeyStoreException, UnrecoverableEntryException {
        // A missing IV, as when nothing was saved under ivPrefKey, fails here before any cipher
        // work is done.
        if (iv == null) throw new InvalidAlgorithmParameterException("no IV saved");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(alias), new GCMParameterSpec(128, iv));
        // Throws if the data, IV or key differ from those used to encrypt, because the tag no
        // longer matches.
        return new String(cipher.doFinal(encrypted), "UTF-8");
    }
}
