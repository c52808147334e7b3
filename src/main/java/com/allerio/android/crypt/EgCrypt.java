package com.allerio.android.crypt;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Unique ids, and encryption of values the app keeps on the device (e.g. stored credentials).
 * The local key is derived from the package name and the device's ANDROID_ID, so values stored
 * on one device cannot be read on another.
 */
public class EgCrypt {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * @return a new random unique id, e.g. "f47ac10b-58cc-4372-a567-0e02b2c3d479"
     */
    public static String createUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Encrypts a value for local storage; null or empty gives "".
     */
    public static String localEncrypt(Context context, String plain) throws Exception {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, localKey(context), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeBytes(out);
    }

    /**
     * Decrypts a value written by {@link #localEncrypt}; null or empty gives "".
     */
    public static String localDecrypt(Context context, String encoded) throws Exception {
        if (encoded == null || encoded.length() == 0) {
            return "";
        }
        byte[] in = Base64.decode(encoded);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, localKey(context), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
    }

    private static SecretKeySpec localKey(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + (androidId == null ? "" : androidId);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return new SecretKeySpec(key, "AES");
    }
}
