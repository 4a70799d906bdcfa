/*
 * Callback pair signalling that automatic page changing should start or stop.
 */
package com.brilemex.child.plugin.autoscroll;

public interface PageAutoChangeListener {
	void startChange();
	void stopChange();
}
