/*
 * Drives the messages screen after signing in for real, and checks that each of its tabs fills its
 * list from the server. awaitRows goes through every page in vPager_message_threeview. It looks
 * for the page whose pull-to-refresh list wraps an adapter of the requested class and whose rows
 * contain the expected text. The test clicks each tab and then waits for that tab's adapter class,
 * so it never depends on the order of the pages inside the pager.
 */
package com.brilemex.child.activity.mine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brilemex.child.activity.forum.ForumScreensTest;
import com.brilemex.child.adapter.MineNotifyAdapter;
import com.brilemex.child.adapter.MinePmListAdapter;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages screen against the stand-in server: the member's private messages and notices.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Robolectric's application for this test; signIn stores the account in it, and the activity
     * built afterwards reads that account.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits until the page whose list the adapter class fills shows the text. */
    private static void awaitRows(MessageActivity screen, Class<?> adapter, String text) throws Exception {
        ForumScreensTest.await(text, () -> {
            for (int i = 0; i < screen.vPager_message_threeview.getChildCount(); i++) {
                ListView list = ((PullToRefreshListView) screen.vPager_message_threeview.getChildAt(i)
                        .findViewById(R.id.list_message_list)).getRefreshableView();
                // The pull-to-refresh view wraps the real adapter in a HeaderViewListAdapter, so
                // the class check runs on the wrapped adapter. A page whose adapter isn't set yet
                // fails the instanceof test, and the loop moves on to the next page.
                if (list.getAdapter() instanceof HeaderViewListAdapter
                        && adapter.isInstance(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                        && ForumScreensTest.rowTexts(list).contains(text)) {
                    return true;
                }
            }
            // No page matched this time; await calls the condition again until it holds or its
            // time limit ends.
            return false;
        });
    }

    @Test
    public void listsTheMembersMessagesAndNotices() throws Exception {
        // Sign-in happens before the activity is built, so the screen starts with an account
        // already stored.
        ForumScreensTest.signIn(app, "lily", "123456");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        screen.findViewById(R.id.tv_message_pm).performClick();
        awaitRows(screen, MinePmListAdapter.class, "王老师");
        // the private messages' tab is on: its new-message mark goes
        assertEquals(View.GONE, screen.tv_message_notify2.getVisibility());

        screen.findViewById(R.id.tv_message_system).performClick();
        awaitRows(screen, MineNotifyAdapter.class, "回复了您的帖子");
    }
}
