/*
 * Produces lowercase hex MD5 digests of strings or byte arrays through one MessageDigest created
 * when the class loads, and separately scrambles a string with a random numeric key. md5String
 * feeds md5Bytes, which hashes under a lock and turns the digest into hex through toHexString and
 * appendHexByte. xorWithRandomKey shares no state with the hashing code.
 */
package com.elritix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * One stateful digest shared by every caller; if MD5 is unavailable it stays null and md5Bytes
     * fails on it.
     */
    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(Md5Utils.class.getName() + "Init fail. MessageDigest don't support MD5Util.");
            e.printStackTrace();
        }
    }

    protected static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Masking first keeps sign extension out of the shift: byte 0xAB (-85) gives high nibble 10
     * and low nibble 11, so "ab".
     */
    private static void appendHexByte(byte b, StringBuffer buf) {
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        buf.append(c0);
        buf.append(c1);
    }

    private static String toHexString(byte[] b) {
        return toHexString(b, 0, b.length);
    }

    private static String toHexString(byte[] b, int offset, int length) {
        StringBuffer buf = new StringBuffer(length * 2);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexByte(b[i], buf);
        }
        return buf.toString();
    }

    public static String md5String(String strV) {
    	// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
    	// that charset.
    	return md5Bytes(strV.getBytes());
    }

    public static String md5Bytes(byte[] bytes) {
        // The lock is needed because update and digest change the shared object's state; digest()
        // also resets it for the next caller, and the result is 32 hex characters.
        synchronized (digest) {
            digest.update(bytes);
            return toHexString(digest.digest());
        }
    }

    public static String xorWithRandomKey(String message) {
        // The key is a four-digit number from 1000 to 9999 and the suffix a five-digit number from
        // 10000 to 99999, both as decimal text.
        String key = String.valueOf((int) ((Math.random() * 9 + 1) * 1000));
        String suffix = String.valueOf((int) ((Math.random() * 9 + 1) * 10000));
        int[] messageData = new int[message.length()];
        for (int i = 0; i < message.length(); i++) {
            int keyIndex = i % key.length();
            char value = message.charAt(i);
            // Each character is XORed with the key digit at position i mod 4, cycling through the
            // key.
            messageData[i] = (value ^ key.charAt(keyIndex));
        }
        String encodeMessage = "";
        for (int i = 0; i < message.length(); i++) {
            // The XOR values are joined in decimal with no separator, so each takes a varying
            // width: with key "1234", 'A' (65) XOR '1' (49) is 112, giving "1234112" plus the
            // suffix.
            encodeMessage += messageData[i];
        }
        return key + encodeMessage + suffix;
    }
}
