/*
 * Callback interface that receives an unread-message total as an int.
 */
package com.brilemex.child.activity;

public interface UnreadMsgListener {

	public void onUnreadMsgReceiver(int unreadMsgSum);

}
