/*
 * Turns a string into a single-line Base64 token and back. encrypt and decrypt share the key
 * derivation and the token layout, so a value decrypts only with a KeyBuilder whose build()
 * returns the same bytes as when it was encrypted.
 */
package de.rendavia.mticket.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored values with AES (CBC, PKCS5 padding, random IV stored in front of the cipher
 * text, Base64). The AES key is the SHA-256 digest of the KeyBuilder's key material.
 */
public final class CipherUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private CipherUtil() {
    }

    public static String encrypt(String value, KeyBuilder keyBuilder) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call makes the same value encrypt to a different token each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(keyBuilder), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout: bytes 0 to 15 are the IV and the rest is the cipher text; a 5-byte UTF-8
            // value pads to 16 bytes, so out holds 32.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the value was not encrypted under this key. */
    public static String decrypt(String value, KeyBuilder keyBuilder) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the first 16 decoded bytes, as encrypt wrote it.
            cipher.init(Cipher.DECRYPT_MODE, key(keyBuilder), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec key(KeyBuilder keyBuilder) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes for key material of any length, so the result is always a 256-bit
        // AES key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBuilder.build());
        return new SecretKeySpec(digest, "AES");
    }
}
