/*
 * Turns text or bytes into a lower-case hex MD5 digest and gives null instead of throwing.
 */
package com.brilemex.child.sdk;

import java.security.MessageDigest;

public class MD5 {

    /**
     * Lower-case hex MD5 of the bytes; null when the digest can't be made.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(buffer);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble, then low nibble: byte 0xA3 (-93) gives 'a' then '3'. The mask drops
                // the sign bits, so the 16 digest bytes always make 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of the text's UTF-8 bytes, as used for file names of downloads.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return getMessageDigest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
