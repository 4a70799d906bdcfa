/*
 * Checks how the app starts: the manifest's application class and launcher, then signing in
 * through SignActivity to reach HomepageActivity. signIn fills the form, clicks submit and pumps
 * the main looper until an activity is started, a toast appears, or 20 seconds pass. Callers read
 * the outcome from the returned intent or from the latest toast. The home test rebuilds
 * HomepageActivity from that intent and checks which pager page each bottom tab selects.
 */
package com.brilemex.child.activity.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.wxapi.MyNewApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: the manifest's application and launcher, signing in to the home screen
 * open on its home page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns null when the sign-in is refused or time runs out; after a refusal, the toast
     * carries the result instead.
     */
    private static Intent signIn(String name, String password) throws InterruptedException {
        Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.et_sign_username)).setText(name);
        ((EditText) sign.findViewById(R.id.et_sign_password)).setText(password);
        sign.findViewById(R.id.btn_sign_submit_login).performClick();
        long until = System.currentTimeMillis() + 20000;
        Intent next = null;
        // Stops at whichever comes first: a started activity, any toast, or the deadline. This
        // works only if no toast has been shown earlier in the same test.
        while (next == null && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < until) {
            // Server answers come back on other threads and are posted to the main looper, so the
            // looper must be idled for the submit callback to run. The 10 ms sleep gives those
            // threads time to finish.
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(sign).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    @Test
    public void theLauncherIsTheSignInScreenOfTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyNewApplication);
        // The launch intent is resolved from the manifest's launcher entry, so this assertion
        // tests the manifest, not any app code.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SignActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void signingInReachesTheHomeScreen() throws Exception {
        Intent next = signIn("lily", "123456");
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Utilities.getLoginStatus(RuntimeEnvironment.getApplication()));

        Activity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_homepage);
        // it opens on its home page, which lists the stand-in server's home sections
        assertEquals(5, pager.getCurrentItem());
        ListView sections = ((PullToRefreshListView) home.findViewById(R.id.homepage_list_lv)).getRefreshableView();
        long until = System.currentTimeMillis() + 20000;
        // The count includes header and footer views, so the list holds no data until its count
        // exceeds them. For example, with one header and one footer it waits for a count of at
        // least 3.
        while (sections.getCount() <= sections.getHeaderViewsCount() + sections.getFooterViewsCount() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The first data row is at index getHeaderViewsCount(), just after the headers; getView
        // builds it fresh from the adapter instead of reading a laid-out child.
        View first = sections.getAdapter().getView(sections.getHeaderViewsCount(), null, sections);
        assertEquals("儿歌", ((TextView) first.findViewById(R.id.homepage_title_tv)).getText().toString());
        home.findViewById(R.id.layout_homepage_forum).performClick();
        // Each bottom tab selects a fixed pager index: forum 0, discover 1, setting 3 and home 5.
        // Clicking home last checks that it returns to 5.
        assertEquals(0, pager.getCurrentItem());
        home.findViewById(R.id.layout_homepage_discover).performClick();
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.layout_homepage_setting).performClick();
        assertEquals(3, pager.getCurrentItem());
        home.findViewById(R.id.layout_homepage_home).performClick();
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // The returned intent is ignored; a refusal shows only in the toast and in the login
        // status staying false.
        signIn("lily", "wrong-password");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Utilities.getLoginStatus(RuntimeEnvironment.getApplication()));
    }
}
