/*
 * A pattern is set through PrivacySettingActivity and CreateGesturePwdActivity by drawing it
 * twice. The create screen's result is handed back, and the test checks that the privacy
 * preference is on. UnlockGesturePwdActivity then rejects a shorter pattern with a tip and
 * finishes only on the full one. draw() turns grid indices into one touch stroke on
 * LockPatternView.
 */
package com.brilemex.child.plugin.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brilemex.child.activity.setting.PrivacySettingActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /** draws the points (0-8) on the screen's grid with one finger */
    private static void draw(Activity activity, int... points) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern_view);
        // The grid is treated as a square whose side is the view's smaller dimension, cut into
        // three; for example, a 300 by 400 view gives cells of 100.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < points.length; k++) {
            // Point p lies at column p % 3 and row p / 3, at the centre of its cell; with cells of
            // 100, point 5 maps to column 2, row 1, that is (250, 150).
            float x = cell * (points[k] % 3 + 0.5f), y = cell * (points[k] / 3 + 0.5f);
            // Every event shares one timestamp; the first is DOWN and the rest are MOVE, so the
            // view sees one continuous stroke through the points.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The stroke ends with UP at the last point, which is where the view takes the pattern
            // as complete.
            if (k == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void aPatternSetInPrivacySettingsUnlocksOnlyWhenDrawnAgain() {
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(R.id.privacy_setting_switch_gesture_rl).performClick();
        ShadowActivity shadow = Shadows.shadowOf(privacy);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CreateGesturePwdActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity create = Robolectric.buildActivity(CreateGesturePwdActivity.class, started.intent).setup().get();
        draw(create, 0, 1, 2, 5, 8);
        // The second drawing confirms the first; the screen finishes only when the two match.
        draw(create, 0, 1, 2, 5, 8);
        assertTrue(create.isFinishing());
        // The create screen's result code is handed back to the privacy screen by hand so that it
        // stores the flag checked next.
        shadow.receiveResult(started.intent, Shadows.shadowOf(create).getResultCode(), null);
        assertTrue(Utilities.getBooleanFromAccountSharedPreferences(privacy, "preferences_privacy_gesture"));

        Activity unlock = Robolectric.buildActivity(UnlockGesturePwdActivity.class, new Intent()).setup().get();
        // This pattern is the saved one without its last point, so it must not unlock.
        draw(unlock, 0, 1, 2, 5);
        assertFalse(unlock.isFinishing());
        assertEquals("手势密码错误，请重新绘制", ((TextView) unlock.findViewById(R.id.tv_gesture_tip)).getText().toString());
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
    }
}
