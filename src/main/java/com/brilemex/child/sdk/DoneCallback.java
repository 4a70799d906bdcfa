/*
 * Callback fired once an operation has finished.
 */
package com.brilemex.child.sdk;

public interface DoneCallback {
	public void onDone();
}
