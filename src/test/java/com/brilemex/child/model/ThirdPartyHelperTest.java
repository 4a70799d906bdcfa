/*
 * Calls JudgeAuthor for the helper's weixin platform with a callback that records each hook, and
 * expects start followed by error, with an error toast and no success.
 */
package com.brilemex.child.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyHelperTest {

    @Test
    public void signInWithoutThePlatformReachesTheErrorPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartyHelper helper = new ThirdPartyHelper(activity);
        // Hook names are appended in the order they fire, so comparing with "start error" checks
        // both the order and that onSuccess never ran.
        final StringBuilder heard = new StringBuilder();

        // not authorized, so JudgeAuthor asks for authorization, which Umeng answers with an error
        helper.JudgeAuthor(helper.weixin, new UmThirdPartyCallback() {
            @Override
            public void onStart() {
                heard.append("start ");
            }

            @Override
            public void onSuccess() {
                heard.append("success ");
            }

            @Override
            public void onError() {
                heard.append("error");
            }
        });

        assertEquals("start error", heard.toString());
        // The helper is expected to show its own toast on the error path besides calling onError.
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
    }
}
