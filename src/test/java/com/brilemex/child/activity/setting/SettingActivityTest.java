package com.brilemex.child.activity.setting;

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
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.tv_dialog_button_p).performClick();

        assertFalse(Utilities.getLoginStatus(RuntimeEnvironment.getApplication()));
        assertTrue(setting.isFinishing());
    }
}
