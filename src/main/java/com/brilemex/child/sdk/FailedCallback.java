/*
 * Callback fired with the exception that made an operation fail.
 */
package com.brilemex.child.sdk;

public interface FailedCallback {
	public void onFail(Exception e);
}
