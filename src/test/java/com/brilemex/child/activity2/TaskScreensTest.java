/*
 * Drives one task from the task list through its detail and the profile screen to the reward
 * screen, then checks the main tab screen's tab switching, its shop launch and its discovery
 * tiles, all under Robolectric. Each test first calls signIn with a user name and password. Each
 * next screen is built from the intent the previous screen started, read through
 * shadowOf(...).getNextStartedActivity(). tasks waits for a pull-to-refresh list's rows, and shown
 * finds the tab screen's visible fragment. ShadowLooper.idleMainLooper runs posted main-looper
 * work after clicks whose effects are not immediate.
 */
package com.brilemex.child.activity2;

import static com.brilemex.child.activity2.ShopScreensTest.signIn;
import static com.brilemex.child.activity2.ShopScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity.WebViewActivity;
import com.brilemex.child.activity.forum.ForumScreensTest;
import com.brilemex.child.activity.mine.MessageFragment;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.adapter2.CreditListAdapter;
import com.brilemex.child.fragment.ForumFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.view.DiscoverFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tasks and rewards, and the main tab screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

    /**
     * Application context for every test here; signIn and the Utilities account helpers read and
     * write the account through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the inner ListView of the screen's pull-to-refresh list with id listview. It waits
     * for the rows first, and both the task list and the reward screen's task page use that id.
     */
    private static ListView tasks(Activity screen) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // Headers are subtracted but footers are not, so an adapter of 10 items with one header
        // meets the at-least-nine check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= 9);
        return list;
    }

    @Test
    public void finishingATaskGivesItsReward() throws Exception {
        signIn(context, "teacher_wang", "654321");
        // The credits extra is 0 here and again when the reward screen is opened below.
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, new Intent().putExtra("credits", 0)).setup().get();
        ListView rows = tasks(list);
        String texts = ForumScreensTest.rowTexts(rows);
        // The expected strings are newline-joined row texts; the profile task shows progress 0/1
        // before it is done and 1/1 on the reward screen afterwards.
        assertTrue(texts, texts.contains("新手任务\n完善个人资料\n+20积分\n0/1") && texts.contains("每日任务\n发表帖子"));

        // the task's detail opens its screen: the profile, where the gender is saved
        int first = rows.getHeaderViewsCount() + 1;
        // The position is the header count plus one, and the same number serves as the child
        // index. That match holds only while the list sits unscrolled at its top; with one header,
        // position and child are both 2.
        rows.performItemClick(rows.getChildAt(first), first, first);
        // The click must have started the detail screen; getNextStartedActivity consumes that
        // intent, so later reads see only later starts.
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.submit).performClick();
        // Submitting the detail must open the profile screen, the screen where this task is done.
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(MineInfoActivity.class.getName(), opened.getComponent().getClassName());
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class, opened).setup().get();
        info.findViewById(R.id.tv_mine_info_gender).performClick();
        // The gender tap starts a screen for a result, and the test answers it directly with
        // RESULT_OK and the extras module_code 10 and gender 1, without running that screen.
        Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("module_code", 10).putExtra("gender", 1));
        // The gender field showing the label for gender 1 is the sign that the result was handled.
        waitFor(() -> "男".equals(((android.widget.TextView) info.findViewById(R.id.tv_mine_info_gender)).getText().toString()));

        // the reward screen: the task done, its points in the record
        ScoreRewardActivity reward = Robolectric.buildActivity(ScoreRewardActivity.class, new Intent().putExtra("credits", 0)).setup().get();
        // The third button shows the task page, where the same task must now read 1/1.
        reward.findViewById(R.id.activity_viewpager_fragment_third_btn).performClick();
        ListView done = tasks(reward);
        assertTrue(ForumScreensTest.rowTexts(done).contains("完善个人资料\n+20积分\n1/1"));
        // The second button moves to the points record, and idling the looper lets that switch and
        // its loading start before the pager is read.
        reward.findViewById(R.id.activity_viewpager_fragment_second_btn).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) reward.findViewById(R.id.viewpager);
        // The pager's first child view is taken as the record list; child order follows the
        // pager's views, not its current page.
        CreditListAdapter points = (CreditListAdapter) ((ListView) pager.getChildAt(0)).getAdapter();
        // The first record must carry the finished task's title and then 20 points, matching the
        // +20 on the task row.
        waitFor(() -> points.getCount() > 0 && "完善个人资料".equals(points.getItem(0).getTitle()));
        assertEquals(20, points.getItem(0).getCredit());
    }

    /**
     * Returns the first fragment in manager order that is added and not hidden, or null if there
     * is none. instanceof is false on null, so a missing fragment also fails the assertions.
     */
    private static Fragment shown(MainTabActivity tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void mainTabsSwitchAndTheShopOpensItsPage() throws Exception {
        signIn(context, "lily", "123456");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The forum fragment is the visible one right after setup.
        assertTrue(shown(tabs) instanceof ForumFragment);

        tabs.findViewById(com.brilemex.child.R.id.tab_rb_discover).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(tabs) instanceof DiscoverFragment);

        // the shop tab opens the shop's page, signed in with her password as it is, and leaves the discovery tab on
        Utilities.saveAccountInfo(context, new JSONObject(Utilities.getAccountFromSharedPreferences(context)).put("password", "p&w 1"));
        // The stored account now holds a password with an ampersand and a space. The check below
        // decodes the url's query parameter and must get that exact string back, so both
        // characters must arrive escaped.
        tabs.findViewById(com.brilemex.child.R.id.tab_rb_shop).performClick();
        ShadowLooper.idleMainLooper();
        Intent shop = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("商城", shop.getStringExtra("title"));
        assertEquals("p&w 1", android.net.Uri.parse(shop.getStringExtra("url")).getQueryParameter("password"));
        // The shop opens as a separate screen, so the discovery radio button stays checked and its
        // fragment stays visible.
        assertTrue(((RadioButton) tabs.findViewById(com.brilemex.child.R.id.tab_rb_discover)).isChecked());
        assertTrue(shown(tabs) instanceof DiscoverFragment);

        tabs.findViewById(com.brilemex.child.R.id.tab_rb_message).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(tabs) instanceof MessageFragment);
    }

    @Test
    public void discoverTilesShowAndOpenTheirScreens() throws Exception {
        signIn(context, "lily", "123456");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(com.brilemex.child.R.id.tab_rb_discover).performClick();
        ShadowLooper.idleMainLooper();
        // tiles and screens are parallel arrays: the tile at index i must start the screen at
        // index i.
        int[] tiles = {R.id.layout_disc_expert, R.id.layout_disc_teacher, R.id.layout_disc_near};
        Class<?>[] screens = {com.brilemex.child.activity.ParentActivity.class, com.brilemex.child.activity.TeacherActivity.class, TrainListActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(tabs.findViewById(tiles[i]).isShown());
            // Each start is consumed in its own round, so a tile that starts nothing fails on a
            // null intent instead of reading another tile's start.
            tabs.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
