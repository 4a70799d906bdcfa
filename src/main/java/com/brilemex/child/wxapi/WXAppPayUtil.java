/*
 * Declares an empty public class with no fields or methods.
 */
package com.brilemex.child.wxapi;

public class WXAppPayUtil {

}
