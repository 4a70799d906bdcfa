package com.brilemex.child.helper;

/**
 * Lets a screen update the list row that opened it, e.g. the like state of a thread.
 */
public interface UICallBack {
    /**
     * @param index position the callback was registered under
     * @param flag  true after a like was added, false after it was removed
     */
    void updateUI(int index, boolean flag);
}
