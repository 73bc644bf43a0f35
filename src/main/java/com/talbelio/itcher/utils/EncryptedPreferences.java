/*
 * Each value is turned into a string and encrypted under one AES key that the constructor derives.
 * It is stored as Base64 of a random IV followed by the ciphertext, and the typed getters decrypt
 * and then parse that string. Keys stay in plain text, so contains and remove work on the raw key.
 * Writes go only through the editor that edit returns, and nothing reaches the underlying
 * preferences until its commit.
 */
package com.talbelio.itcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences wrapper that stores every value AES encrypted under its plain key. The key
 * is derived from the app's package and the device's id, so the values only read back on the
 * device that wrote them. A value that cannot be decrypted reads as absent.
 */
public class EncryptedPreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size. encrypt writes this many IV bytes in front of the ciphertext, and
     * decrypt reads them back from the same place.
     */
    private static final int IV_LENGTH = 16;

    public interface Editor {
        Editor putString(String key, String value);
        Editor putInt(String key, int value);
        Editor putBoolean(String key, boolean value);
        boolean commit();
    }

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public EncryptedPreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
            // SHA-256 yields 32 bytes; the first 16 make an AES-128 key.
            this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive the preferences key", e);
        }
    }

    public boolean contains(String key) {
        // True for any stored entry, even one that would not decrypt and so reads as the default.
        return preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        String value = decrypt(preferences.getString(key, null));
        return value != null ? value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = decrypt(preferences.getString(key, null));
        // A value stored under this key as non-numeric text makes parseInt throw
        // NumberFormatException, which is not caught here.
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        String value = decrypt(preferences.getString(key, null));
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = decrypt(preferences.getString(key, null));
        // parseBoolean gives true only for "true" in any case; other text reads as false, not as
        // the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public EncryptedEditor edit() {
        return new EncryptedEditor(preferences.edit());
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV is made for each write, so the same value stored twice gives different
            // text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Copying the IV into an array already sized for both puts the ciphertext right after
            // it. For example, a 5-byte value pads to 16 cipher bytes, giving 32 stored bytes and
            // 44 Base64 characters.
            byte[] stored = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt preference value", e);
        }
    }

    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.d(EncryptedPreferences.class.getSimpleName(), "Cannot decrypt a stored preference value");
            return null;
        }
    }

    /**
     * Encrypts each value as it is put; commit writes them all at once.
     */
    public class EncryptedEditor implements Editor {

        private final SharedPreferences.Editor editor;

        private EncryptedEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public EncryptedEditor putString(String key, String value) {
            if (value == null) {
                // A null value removes the key, so a later get returns the caller's default.
                editor.remove(key);
            } else {
                editor.putString(key, encrypt(value));
            }
            return this;
        }

        @Override
        public EncryptedEditor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        public EncryptedEditor putLong(String key, long value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public EncryptedEditor putBoolean(String key, boolean value) {
            return putString(key, String.valueOf(value));
        }

        public EncryptedEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public boolean commit() {
            // Writes synchronously and reports whether the write succeeded.
            return editor.commit();
        }
    }
}
