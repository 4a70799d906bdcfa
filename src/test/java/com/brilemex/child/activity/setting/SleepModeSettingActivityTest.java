/*
 * Checks that the sleep-mode screen writes the choice into MediaApplication's static fields as
 * soon as a radio button is clicked. A time choice and a count choice exclude each other, and
 * saving broadcasts the setting and closes the screen. The fields are static and outlive the test,
 * so they are reset both before and after it.
 */
package com.brilemex.child.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SleepModeSettingActivityTest {

    @Test
    public void aTimeOrACountStopsPlayingAndSavingTellsThePlayer() {
        MediaApplication.resetAudioSleepModeData();
        Activity activity = Robolectric.buildActivity(SleepModeSettingActivity.class).setup().get();

        activity.findViewById(R.id.setting_sleep_20_minutes_rb).performClick();
        assertTrue(MediaApplication.mIsAudioTimeLimit);
        // The 20-minute option is stored in seconds: 20 × 60 = 1200.
        assertEquals(20 * 60, MediaApplication.mAudioTimeLimit);

        // a count replaces the time, and the time's choice is cleared
        activity.findViewById(R.id.setting_sleep_3_amount_rb).performClick();
        assertFalse(MediaApplication.mIsAudioTimeLimit);
        assertTrue(MediaApplication.mIsAudioAmountLimit);
        assertEquals(3, MediaApplication.mAudioAmountLimit);
        assertFalse(((RadioButton) activity.findViewById(R.id.setting_sleep_20_minutes_rb)).isChecked());

        activity.findViewById(R.id.sleep_mode_setting_save_btn).performClick();
        // get(0) relies on this being the first broadcast the application sent during this test.
        assertEquals("childedu.action.AUDIO_SLEEP_MODE_SETTING",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
        MediaApplication.resetAudioSleepModeData();
    }
}
