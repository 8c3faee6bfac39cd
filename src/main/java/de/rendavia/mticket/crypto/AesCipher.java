/*
 * Supplies AES helpers for stored data: createKey turns the backend secret into an AES key,
 * decrypt runs AES in CBC mode with that key, and gunzip inflates gzip bytes into a String.
 * decrypt and gunzip are independent, so a caller that needs both must decrypt first and then
 * gunzip the plain bytes. Failures in decrypt come back as null rather than as an exception.
 */
package de.rendavia.mticket.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.rendavia.mticket.backend.BackendManager;

/**
 * AesCipher provides cryptographic functions based on AES.
 */
public final class AesCipher {
    /**
     * Create a Key instance from the application secret.
     * @return secret key.
     */
    public static Key createKey() {
        // The secret's bytes are fitted to the next valid AES key length by zero-padding or
        // truncating: a 10-byte secret becomes 16 bytes, a 20-byte one 24, and a 40-byte one is
        // cut to its first 32.
        byte[] bytes = BackendManager.getInstance().getSecret().getBytes();
        if (bytes.length <= 16) {
            bytes = Arrays.copyOf(bytes, 16);
        } else if (bytes.length <= 24) {
            bytes = Arrays.copyOf(bytes, 24);
        } else {
            bytes = Arrays.copyOf(bytes, 32);
        }
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Decrypt the given raw data with the given key.
     * @param bArr encrypted raw data.
     * @param aesKey decryption key.
     * @return decrypted data.
     */
    public static byte[] decrypt(byte[] bArr, Key aesKey) {
        try {
            // With NoPadding the input length must be a multiple of 16 bytes, or doFinal throws
            // IllegalBlockSizeException and the method returns null. Any padding inside the
            // plaintext is left in the output for the caller to strip.
            Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
            // The IV is a new array of one block size (16 bytes for AES), so the IV is not read
            // from the encrypted data.
            byte[] bArr2 = new byte[instance.getBlockSize()];
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(2, aesKey, new IvParameterSpec(bArr2));
            return instance.doFinal(bArr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
            return null;
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e4) {
            e4.printStackTrace();
            return null;
        } catch (BadPaddingException e5) {
            e5.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e6) {
            e6.printStackTrace();
            return null;
        }
    }

    /**
     * Decompress the given gzip-compressed data.
     * @param bArr compressed data.
     * @return decompressed string.
     * @throws IOException if there are any I/O operations failing.
     */
    public static String gunzip(byte[] bArr) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        byte[] bArr2 = new byte[32];
        GZIPInputStream gZIPInputStream = null;
        try {
            // Both the read buffer and the stream's internal buffer are 32 bytes, so the data is
            // inflated in chunks of at most 32 bytes.
            gZIPInputStream = new GZIPInputStream(byteArrayInputStream, 32);
            while (true) {
                int read = gZIPInputStream.read(bArr2);
                if (read != -1) {
                    output.write(bArr2, 0, read);
                } else {
                    try {
                        gZIPInputStream.close();
                        byteArrayInputStream.close();
                        // toString decodes the collected bytes with the platform default charset.
                        // If closing the streams fails, the text read so far is still returned.
                        return output.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return output.toString();
                    }
                }
            }
        } catch (Throwable th) {
            // On any failure while reading, both streams are closed before the original exception
            // is rethrown. An error while closing is only printed, so it does not hide the
            // original.
            try {
                if (gZIPInputStream != null) {
                    gZIPInputStream.close();
                }
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw th;
        }
    }
}
