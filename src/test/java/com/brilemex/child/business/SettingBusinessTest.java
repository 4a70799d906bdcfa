/*
 * Signs in as a teacher, stores three privacy flags through SettingBusiness and reads them back,
 * then checks that feedback with empty content is refused with an error message.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingBusinessTest {

    private final Activity activity = Answer.activity();
    private final SettingBusiness business = new SettingBusiness(activity);

    @Test
    public void privacyIsKeptAndEmptyFeedbackRefused() throws Exception {
        Answer.signIn(activity, "teacher_wang", "654321");
        Answer set = new Answer();
        business.setPrivacySetting(0, 1, 0, set);
        set.inf();
        Answer get = new Answer();
        // The stored flags come back as strings, so they are compared with "0" rather than with
        // the number 0.
        business.getPrivacySetting(get);
        JSONObject inf = get.inf();
        assertEquals("0", inf.getString("showtheme"));
        assertEquals("0", inf.getString("showfind"));

        Answer feedback = new Answer();
        business.sendFeedBack("1", "", "5", feedback);
        assertEquals("反馈内容不能为空", feedback.await().msg);
    }
}
