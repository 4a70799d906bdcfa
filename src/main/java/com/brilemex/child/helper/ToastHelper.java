/*
 * Keeps one static Toast built on the application context and reuses it for every call, changing
 * only its text and duration.
 */
package com.brilemex.child.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts through one Toast object, so a new text replaces the one on screen instead of
 * queueing behind it.
 */
public class ToastHelper {

    private static Toast mToast;

    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        if (mToast == null) {
            // Using the application context keeps the static Toast from holding on to an activity
            // after that activity closes.
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }
}
