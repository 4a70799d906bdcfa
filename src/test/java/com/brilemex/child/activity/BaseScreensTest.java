/*
 * Runs three screens through the same check: one screen per base class, plus WebViewActivity. The
 * two nested activities are static so Robolectric can create them by reflection.
 * assertTitleAndBack reads the header title before clicking back, because the click finishes the
 * activity.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilemex.child.activity2.base.BaseTabActivity;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;

import net.tsz.afinal.annotation.view.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens on each base class open with their title bar, and its back button closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /** NewBaseActivity: the header of activity_base above an empty container. */
    public static class NewBaseScreen extends NewBaseActivity {
        @Override
        protected int getContainerLayout() {
            return 0;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHeaderTitle("新页面");
        }
    }

    /** BaseTabActivity (activity2's base): an injected title and one tab, a BaseFragment. */
    public static class TabScreen extends BaseTabActivity {
        /**
         * init sets this field's text right after setContentView, so it must already be injected
         * by then, or init throws NullPointerException.
         */
        @ViewInject(id = R.id.header_common_title)
        private TextView title;

        @Override
        protected String getPageName() {
            return "TabScreen";
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            // activity_base provides both the header the test checks and the activity_main_part
            // container the fragment is added to.
            setContentView(R.layout.activity_base);
            title.setText("标签页");
            // The fragment goes into mFragments before the transaction, so index 0 is the one
            // committed.
            mFragments.add(new TabFragment());
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_part, mFragments.get(0)).commit();
        }
    }

    public static class TabFragment extends BaseFragment {
        @Override
        public int getLayoutID() {
            return R.layout.include_header_common;
        }

        @Override
        public void init() {
            ((TextView) c.findViewById(R.id.header_common_title)).setText("第一页");
        }
    }

    private static void assertTitleAndBack(Activity activity, View header, String title) {
        assertEquals(title, ((TextView) header.findViewById(R.id.header_common_title)).getText().toString());
        header.findViewById(R.id.header_common_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newBaseActivityHeader() {
        Activity activity = Robolectric.buildActivity(NewBaseScreen.class).setup().get();
        assertTitleAndBack(activity, activity.findViewById(R.id.header_common), "新页面");
    }

    @Test
    public void tabActivityWithFragment() {
        TabScreen activity = Robolectric.buildActivity(TabScreen.class).setup().get();
        // The fragment's view is read after setup(), so this assertion depends on the commit
        // having run by then.
        View fragmentView = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("第一页", ((TextView) fragmentView.findViewById(R.id.header_common_title)).getText().toString());
        assertTitleAndBack(activity, activity.findViewById(R.id.header_common), "标签页");
    }

    @Test
    public void webViewActivityLoadsTheUrl() {
        // The host comes from the childedu.host system property. The test checks only that this
        // exact URL was the last one passed to the WebView.
        String url = System.getProperty("childedu.host") + "/pages/about.html";
        Intent intent = new Intent().putExtra("title", "关于").putExtra("url", url);
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // WebViewActivity's header has the id header rather than header_common, but it holds the
        // same title and back ids.
        assertTitleAndBack(activity, activity.findViewById(R.id.header), "关于");
    }
}
