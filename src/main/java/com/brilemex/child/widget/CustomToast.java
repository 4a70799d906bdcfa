/*
 * Shows a short toast using the context from ApplicationHolder, so callers need no Context of
 * their own.
 */
package com.brilemex.child.widget;

import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;

/**
 * A short toast from anywhere, with the application's context.
 */
public class CustomToast {

    public static void showText(String text) {
        Toast.makeText(ApplicationHolder.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
