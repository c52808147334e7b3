/*
 * Computes MD5 digests as lowercase hex text, either of a string's bytes or of everything read
 * from a stream. Both methods return an empty string when the digest cannot be produced, and the
 * stream version closes its stream in the finally block on every exit path.
 */
package com.allerio.android.crypt;

import com.allerio.android.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    
    /**
     * Calculate the MD5 sum of a given string as hex text.
     */
    public static String md5(String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
            .getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII text may hash differently
            // where defaults differ.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked to 0..255 and padded to two digits: byte -1 becomes "ff" and 5
            // becomes "05", giving 32 characters in all.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Calculate the MD5 sum of a given {@link InputStream}.
     * 
     * @param is
     * @return String containing the MD5 sum in text.
     */
    public static String md5(InputStream is) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[8192];
            int r;
            // Hashes only the r bytes actually read in each pass, and stops once read returns no
            // more bytes.
            while ((r = is.read(buff)) > 0) {
                md.update(buff, 0, r);
            }
            byte[] md5sum = md.digest();
            // Signum 1 keeps the value non-negative, and %032x restores the leading zeros that
            // BigInteger drops, so a digest starting with byte 0x0a still prints as "0a".
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = String.format("%032x", bigInt);
            Log.i("MitaTia", "^ MD5: File MD5 is '" + output + "'");
            return output;
        } catch (IOException e) {
            Log.e("MitaTia", "^ MD5: Unable to process file for MD5 hashing.");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {}
        }
        return "";
    }
}
