/*
 * Checks that every page the app reaches by a fixed address is built from the host given in the
 * childedu.host system property. The test drives each screen just far enough that it either starts
 * a web screen or loads a page into its own WebView. It then checks that the address starts with
 * HOST followed by a slash. The two helpers differ only in where they read the address: the
 * started intent's "url" extra, or the last URL the shadow WebView loaded.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.activity2.MainTabActivity;
import com.brilemex.child.activity2.RegistStep1Activity;
import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pages that the code names by address (the shop, privacy, the registration terms, a member's
 * works, the VIP protocol) follow the host setting, so they load from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedAddressPagesTest {

    /**
     * Read once when the class loads. If the property is unset, HOST is null and every check
     * compares against "null/", so the run must set it.
     */
    private static final String HOST = System.getProperty("childedu.host");

    private static void assertOpensFromTheServer(Activity from) {
        // Takes the next started intent off the shadow's queue, so each call checks a new start.
        // If the action started nothing, this is null and the test fails with an exception instead
        // of the assertion.
        String url = shadowOf(from).getNextStartedActivity().getStringExtra("url");
        // The URL is the failure message. The slash after HOST stops a longer host that merely
        // begins with HOST from passing.
        assertTrue(url, url.startsWith(HOST + "/"));
    }

    private static void assertLoadsFromTheServer(Activity activity, int webViewId) {
        String url = shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HOST + "/"));
    }

    @Test
    public void pagesNamedByAddressLoadFromTheServer() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((RadioButton) ((RadioGroup) tabs.findViewById(R.id.tabs_rg)).getChildAt(2)).setChecked(true);
        assertOpensFromTheServer(tabs);

        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.tv_sign_option_confirm).performClick();
        assertOpensFromTheServer(sign);

        RegistStep1Activity regist = Robolectric.buildActivity(RegistStep1Activity.class,
                new Intent().putExtra("isFromHomeActivity", false)).setup().get();
        regist.findViewById(R.id.terms).performClick();
        assertOpensFromTheServer(regist);

        MyAudioVideoActivity works = Robolectric.buildActivity(MyAudioVideoActivity.class).setup().get();
        // Choosing this radio button makes the works screen load its own WebView. The header's
        // right button then starts a separate web screen.
        works.findViewById(R.id.my_audio_video_publish_rb).performClick();
        assertLoadsFromTheServer(works, R.id.webview);
        works.findViewById(R.id.header_common_right_btn).performClick();
        assertOpensFromTheServer(works);

        VipMemberActivity vip = Robolectric.buildActivity(VipMemberActivity.class).setup().get();
        // No click is needed: setup alone loads the protocol page.
        assertLoadsFromTheServer(vip, R.id.vip_member_protocol_fragment_webview);
    }
}
