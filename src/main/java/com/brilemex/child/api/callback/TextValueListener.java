/*
 * Listener told whether a watched text value is now empty.
 */
package com.brilemex.child.api.callback;

public interface TextValueListener {
    public void onTextValueChanged(boolean isEmpty);
}
