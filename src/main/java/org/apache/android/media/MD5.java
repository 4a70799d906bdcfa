/*
 * Passes text straight to com.brilemex.child.sdk.MD5.getMD5 and returns its result unchanged.
 */
package org.apache.android.media;

import java.security.NoSuchAlgorithmException;

/**
 * The download code's name for the app's MD5 helper (getMD5 names files after their URL). Its
 * callers catch NoSuchAlgorithmException, so getMD5 declares it.
 */
public class MD5 {

    public static String getMD5(String text) throws NoSuchAlgorithmException {
        return com.brilemex.child.sdk.MD5.getMD5(text);
    }
}
