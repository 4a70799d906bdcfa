package com.brilemex.child.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumScreensTest;
import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The member centre's screens against the stand-in server: a member's page, a conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memberPageShowsProfileAndThreads() throws Exception {
        ForumScreensTest.signIn(app, "lily", "123456");
        OtherMemberActivity page = Robolectric.buildActivity(OtherMemberActivity.class,
                new Intent(app, OtherMemberActivity.class).putExtra("uid", "2")).setup().get();
        ListView threads = (ListView) page.findViewById(R.id.list_others);
        ForumScreensTest.await("the member's threads", () -> threads.getAdapter() != null && threads.getAdapter().getCount() > 0);

        assertEquals("王老师", ((TextView) page.findViewById(R.id.tv_others_name)).getText().toString());
        assertTrue(ForumScreensTest.rowTexts(threads), ForumScreensTest.rowTexts(threads).contains("每天睡前读一本绘本"));
    }

    @Test
    public void memberSearchListsWhenOpened() throws Exception {
        ForumScreensTest.signIn(app, "lily", "123456");
        com.brilemex.child.activity.CommonListActivity search = Robolectric.buildActivity(com.brilemex.child.activity.CommonListActivity.class,
                new Intent(app, com.brilemex.child.activity.CommonListActivity.class).putExtra("module_code", 46).putExtra("keyword", "王")).setup().get();
        ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) search.findViewById(R.id.list_common_list)).getRefreshableView();
        ForumScreensTest.await("the members found", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertTrue(ForumScreensTest.rowTexts(found), ForumScreensTest.rowTexts(found).contains("王老师"));
    }

    private PrivateDetailActivity conversation() throws Exception {
        PrivateDetailActivity pm = Robolectric.buildActivity(PrivateDetailActivity.class,
                new Intent(app, PrivateDetailActivity.class).putExtra("touid", "2").putExtra("username", "王老师")).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pm.findViewById(R.id.list_pm_detail)).getRefreshableView();
        ForumScreensTest.await("the conversation", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return pm;
    }

    @Test
    public void sentMessageShowsInTheConversation() throws Exception {
        ForumScreensTest.signIn(app, "lily", "123456");
        PrivateDetailActivity pm = conversation();
        ((EditText) pm.findViewById(R.id.et_send_message)).setText("好的王老师，明天准时到。");
        pm.findViewById(R.id.btn_send).performClick();
        ForumScreensTest.await("the message is sent", () -> ((EditText) pm.findViewById(R.id.et_send_message)).getText().length() == 0);

        ListView again = ((com.handmark.pulltorefresh.library.PullToRefreshListView) conversation().findViewById(R.id.list_pm_detail)).getRefreshableView();
        assertTrue(ForumScreensTest.rowTexts(again).contains("好的王老师，明天准时到。"));
    }
}
