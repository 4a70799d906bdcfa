package org.apache.android.media;

/**
 * The download code's name for the app's MD5 helper (getMD5 names files after their URL).
 */
public class MD5 extends com.brilemex.child.sdk.MD5 {
}
