/*
 * Listener for a total count and for a list of checked integer values.
 */
package com.brilemex.child.api.callback;

import java.util.List;

public interface CheckboxHandler {
    public void onReceivedSum(int sum);
    public void onReceivedCheckedInfo(List<Integer> list);
}
