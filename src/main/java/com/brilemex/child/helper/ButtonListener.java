/*
 * Callback pair that UIUtil.showQueryDialog calls after it has dismissed its dialog.
 */
package com.brilemex.child.helper;

/**
 * The two buttons of a query dialog (UIUtil.showQueryDialog).
 */
public interface ButtonListener {

    void onPositive();

    void onNegative();
}
