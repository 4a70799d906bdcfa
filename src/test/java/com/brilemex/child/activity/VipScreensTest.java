/*
 * Drives two VIP screens under Robolectric against the server the app is set up to reach. The VIP
 * intro list must load its offer rows, and the renew button in its header must open the web view
 * on the yearly pay link. A VIP-only lesson in a media series must start the alert prompt instead
 * of playing, and that prompt's button must lead back to the intro. Both tests wait through
 * awaitRows, which runs the main looper until answers from worker threads have filled a
 * pull-to-refresh list.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The VIP offer against the stand-in server, and a VIP-only item for a non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {

    /**
     * Robolectric's application context, used only to build explicit intents; JUnit makes a new
     * test object for each test, so each test reads it afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the inner ListView of the pull-to-refresh wrapper with that id once its adapter
     * holds at least rows data rows, not counting headers or footers. For example, an adapter
     * count of 4 with one header and one footer counts 2, which is enough for rows = 2.
     */
    private static ListView awaitRows(android.app.Activity activity, int listId, int rows) throws InterruptedException {
        ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            // Running queued main-thread work for 100 ms lets responses posted from worker threads
            // reach the adapter; without it the list would never fill.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            // A short real sleep gives background threads time to work between looper runs.
            Thread.sleep(20);
        }
        // Reached only after about 20 seconds of wall time without enough rows.
        throw new AssertionError("the list got no " + rows + " rows");
    }

    @Test
    public void vipIntroShowsTheOfferAndItsPayLink() throws Exception {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the screen starts its load at once.
        VipMemberIntroActivity activity = Robolectric.buildActivity(VipMemberIntroActivity.class).setup().get();
        // Two rows show the offer list has come back from the server before the header button is
        // read.
        awaitRows(activity, R.id.vip_member_intro_listview, 2);

        Button renew = (Button) activity.findViewById(R.id.vip_member_intro_header_vip_renew_btn);
        assertEquals(activity.getString(R.string.open_vip), renew.getText().toString());
        renew.performClick();
        // The click starts the activity through the shadow, which records the intent without
        // running the web screen.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the tail of the URL is compared, so the check holds for whatever base host is
        // configured.
        assertTrue(web.getStringExtra("url").endsWith("/pay/vip.php?item=vip_year"));
    }

    @Test
    public void vipOnlyMediaOpensTheVipPromptInsteadOfPlaying() throws Exception {
        // A bare series carrying only its id; the detail screen fetches the lessons itself, and
        // series 2 must start with a VIP-only one for this non-VIP user.
        ResultSchoolMediaInfo.Data series = new ResultSchoolMediaInfo.Data();
        series.setSeries_id(2);
        Intent intent = new Intent(app, MediaSeriesDetailActivity.class).putExtra("item", series);
        MediaSeriesDetailActivity detail = Robolectric.buildActivity(MediaSeriesDetailActivity.class, intent).setup().get();

        ListView list = awaitRows(detail, R.id.curriculum_list_listview, 1);
        // The first data row sits just after the headers, so the header count is its position.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent prompt = shadowOf(detail).getNextStartedActivity();
        assertEquals(AlertButtonActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(85, prompt.getIntExtra("module_code", 0));

        // Building the alert from the exact intent the detail screen started gives it the same
        // module_code, and the message check below ties that code to the open-VIP prompt.
        AlertButtonActivity alert = Robolectric.buildActivity(AlertButtonActivity.class, prompt).setup().get();
        assertEquals(alert.getString(R.string.open_vip_to_watch_tip),
                ((TextView) alert.findViewById(R.id.alert_button_message)).getText().toString());
        ((LinearLayout) alert.findViewById(R.id.alert_button_list)).getChildAt(0).performClick();
        // The alert's first button must start the VIP intro screen.
        assertEquals(VipMemberIntroActivity.class.getName(),
                shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    }
}
