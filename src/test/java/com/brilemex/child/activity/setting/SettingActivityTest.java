/*
 * Checks two settings screens for a signed-in account: signing out through a confirmation dialog,
 * and saving the eye-protection screen without changing it. Both tests sign in with
 * ShopScreensTest.signIn before building the activity. That way the account-scoped preferences
 * they read and write belong to an existing account.
 */
package com.brilemex.child.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brilemex.child.activity2.ShopScreensTest;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void signingOutClearsTheCurrentAccount() throws Exception {
        ShopScreensTest.signIn(RuntimeEnvironment.getApplication(), "lily", "123456");
        assertTrue(Utilities.getLoginStatus(RuntimeEnvironment.getApplication()));
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        setting.findViewById(R.id.btn_setting_logout).performClick();
        // Logout first asks for confirmation. The latest dialog is that prompt, and
        // tv_dialog_button_p is the button that confirms it.
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.tv_dialog_button_p).performClick();

        assertFalse(Utilities.getLoginStatus(RuntimeEnvironment.getApplication()));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void eyeProtectSavedUnchangedKeepsTheStoredLimit() throws Exception {
        ShopScreensTest.signIn(RuntimeEnvironment.getApplication(), "lily", "123456");
        // The limit is stored before the activity is built, so the screen starts from 5. Pressing
        // the header's right button saves what the screen shows, so the stored value must still be
        // 5.
        Utilities.saveLongToAccountSharedPreferences(RuntimeEnvironment.getApplication(), "preference_video_play_max_amount_key", 5);
        Activity eyeProtect = Robolectric.buildActivity(EyeProtectModeSettingActivity.class).setup().get();
        eyeProtect.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals(5, Utilities.getLongFromAccountSharedPreferences(RuntimeEnvironment.getApplication(), "preference_video_play_max_amount_key"));
    }
}
