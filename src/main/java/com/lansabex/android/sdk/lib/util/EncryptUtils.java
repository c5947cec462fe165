/*
 * Encrypts and decrypts short strings with AES and carries the ciphertext as Base64 text, so it
 * can be stored as an ordinary string. The single TokenCipher is reached through the static field
 * cipher. Both methods rebuild the key on every call from the package name that SdkInitializer
 * recorded, so a stored value needs the same package name to decrypt. Any failure is logged and
 * returned as null instead of thrown.
 */
package com.lansabex.android.sdk.lib.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values kept on the device (the access token in preferences). The key is derived from
 * the app's package name.
 */
public final class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    public static final TokenCipher cipher = new TokenCipher();

    private EncryptUtils() {
    }

    public static final class TokenCipher {

        private TokenCipher() {
        }

        /**
         * Base64 of the AES-encrypted UTF-8 text; null when it cannot be encrypted.
         */
        public String encrypt(String text) {
            try {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, key());
                // A null text throws inside the try and gives null; NO_WRAP keeps the Base64 on
                // one line, and decrypt reads it back with the same flag.
                return Base64.encodeToString(c.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtils.d(TAG, "encrypt: " + e);
                return null;
            }
        }

        /**
         * The text given to encrypt; null when the value was not made by encrypt.
         */
        public String decrypt(String encrypted) {
            try {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key());
                // Input that is not valid Base64, or that fails padding after decryption, throws
                // inside the try and comes back as null.
                return new String(c.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
            } catch (Exception e) {
                LogUtils.d(TAG, "decrypt: " + e);
                return null;
            }
        }

        private static SecretKeySpec key() throws Exception {
            // The key is the first 16 bytes of the SHA-256 of the package name, an AES-128 key;
            // before SdkInitializer.init the name is null, so String.valueOf hashes the text
            // "null" instead.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(SdkInitializer.getPackageName()).getBytes("UTF-8"));
            byte[] key = new byte[16];
            System.arraycopy(hash, 0, key, 0, key.length);
            return new SecretKeySpec(key, "AES");
        }
    }
}
