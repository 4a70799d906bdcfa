package com.brilemex.child.activity.forum;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits (at most 10 s) until the list holds the given number of rows besides header and footer. */
    static ListView awaitRows(android.app.Activity activity, int listId, int rows) throws InterruptedException {
        ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the list got no " + rows + " rows");
    }

    @Test
    public void boardListsItsThreads() throws Exception {
        Intent intent = new Intent(app, SubForumActivity.class).putExtra("fid", "11");
        SubForumActivity activity = Robolectric.buildActivity(SubForumActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.list_subforum, 1);
        com.brilemex.child.entity.ThreadData first =
                (com.brilemex.child.entity.ThreadData) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("11", first.getFid());
    }

    @Test
    public void forumTabsShowTheirThreads() throws Exception {
        com.brilemex.child.fragment.ForumActivity forums = Robolectric.buildActivity(com.brilemex.child.fragment.ForumActivity.class).setup().get();
        ListView hot = awaitRows(forums, R.id.list_forum_list, 1);
        assertTrue("the hot threads' list has room on screen", hot.getHeight() > 0);
    }

    /** Taps the three pages of the scrolling pictures under the view and answers the articles (tid extras) they open. */
    private static java.util.Set<String> openedByPages(android.app.Activity host, View under) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) under.findViewById(R.id.vp_viewpager_with_dot);
        java.util.Set<String> opened = new java.util.TreeSet<>();
        for (int i = 0; i < 3; i++) {
            ((com.brilemex.child.adapter.HotScrollViewPagerAdapter) pager.getAdapter()).getView(i, null, pager).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(com.brilemex.child.activity.discover.HotDetailActivity.class.getName(), next.getComponent().getClassName());
            opened.add(next.getStringExtra("tid"));
        }
        return opened;
    }

    @Test
    public void forumAdsShowAndOpenTheirArticles() throws Exception {
        signIn(app, "lily", "123456");
        com.brilemex.child.activity2.MainTabActivity tabs = Robolectric.buildActivity(com.brilemex.child.activity2.MainTabActivity.class).setup().get();
        TextView title = (TextView) tabs.findViewById(R.id.viewpager_title);
        await("the first ad's title", () -> "亲子阅读月活动开始啦".equals(String.valueOf(title.getText())));
        assertEquals("[1, 2, 3]", openedByPages(tabs, tabs.getWindow().getDecorView()).toString());
    }

    @Test
    public void discoverHotPaneShowsTheServersArticles() throws Exception {
        signIn(app, "lily", "123456");
        com.brilemex.child.activity2.MainTabActivity tabs = Robolectric.buildActivity(com.brilemex.child.activity2.MainTabActivity.class).setup().get();
        tabs.findViewById(com.brilemex.child.R.id.tab_rb_discover).performClick();
        await("the hot pane's first article", () -> tabs.findViewById(R.id.list_discover) != null
                && tabs.findViewById(R.id.list_discover).findViewById(R.id.viewpager_title) != null
                && "冬季宝宝护肤小常识".equals(String.valueOf(((TextView) tabs.findViewById(R.id.list_discover).findViewById(R.id.viewpager_title)).getText())));
        assertEquals("[1, 2, 3]", openedByPages(tabs, tabs.findViewById(R.id.list_discover)).toString());
    }

    /** Opens the boards' screen on the group at that place and answers the row of its first board. */
    private ForumExpandListActivity boardsOf(int group) throws Exception {
        ForumExpandListActivity boards = Robolectric.buildActivity(ForumExpandListActivity.class,
                new Intent(app, ForumExpandListActivity.class).putExtra("module_code", "00007")).setup().get();
        ListView left = (ListView) boards.findViewById(R.id.left);
        await("the forum's groups", () -> left.getAdapter() != null && left.getAdapter().getCount() > group);
        left.performItemClick(null, group, group);
        return boards;
    }

    @Test
    public void joinedBoardShowsJoinedOnReopening() throws Exception {
        signIn(app, "dabao_baba", "abc123");
        ForumExpandListActivity boards = boardsOf(1);
        ListView right = (ListView) boards.findViewById(R.id.right);
        View row = right.getAdapter().getView(0, null, right);
        assertEquals("入园准备", ((TextView) row.findViewById(R.id.tv_addmore_list_child_name)).getText().toString());
        row.findViewById(R.id.cb_addmore_list).performClick();
        boards.findViewById(R.id.btn_forum_addmore_complete).performClick();
        await("the board is joined", boards::isFinishing);

        ListView again = (ListView) boardsOf(1).findViewById(R.id.right);
        assertTrue(((android.widget.CheckBox) again.getAdapter().getView(0, null, again).findViewById(R.id.cb_addmore_list)).isChecked());
        assertTrue(!((android.widget.CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.cb_addmore_list)).isChecked());
    }

    @Test
    public void threadDetailShowsItsPosts() throws Exception {
        Intent intent = new Intent(app, ForumDetailActivity.class).putExtra("tid", "1").putExtra("fid", "11");
        ForumDetailActivity activity = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.list_forum_detail, 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        android.widget.TextView author = (android.widget.TextView) row.findViewById(R.id.tv_forum_detail_name);
        assertEquals("莉莉妈妈", author.getText().toString());
    }

    /** Runs the main looper until the condition holds (answers come on worker threads), at most 10 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    /** Signs in through the forum API's 00001 and keeps the account as the app does. */
    public static void signIn(android.content.Context context, String account, String password) throws Exception {
        String r = Utilities.getUrlParams(new JSONObject().put("account", account).put("password", password), "00001");
        HttpURLConnection conn = (HttpURLConnection) new URL(ConstantCode.BASE_URL + r).openConnection();
        try (InputStream in = conn.getInputStream()) {
            Utilities.saveAccountInfo(context, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** The texts of every row the list's adapter draws. */
    public static String rowTexts(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    static String rowTextsOf(View row) {
        StringBuilder out = new StringBuilder();
        collect(row, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private ListView board(String fid) throws Exception {
        SubForumActivity board = Robolectric.buildActivity(SubForumActivity.class,
                new Intent(app, SubForumActivity.class).putExtra("fid", fid)).setup().get();
        return awaitRows(board, R.id.list_subforum, 1);
    }

    @Test
    public void newThreadShowsInItsBoard() throws Exception {
        signIn(app, "lily", "123456");
        // a board's post button opens the editor without a board: the post picks its board after
        SubForumActivity board = Robolectric.buildActivity(SubForumActivity.class,
                new Intent(app, SubForumActivity.class).putExtra("fid", "21")).setup().get();
        board.findViewById(R.id.sub_forum_post_btn).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(ForumNewPostActivity.class.getName(), next.getComponent().getClassName());

        ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class, next).setup().get();
        // the picker is handed the editor's board tree: wait for the server's, which replaces the built-in one
        await("the editor has the server's boards", () -> post.subForumNames.length == 3);
        ((EditText) post.findViewById(R.id.et_post_subject)).setText("周末亲子手工小灯笼");
        ((EditText) post.findViewById(R.id.et_post_message)).setText("用红纸和竹签做了小灯笼，孩子特别喜欢。");
        post.findViewById(R.id.btn_forumpost_navi_item).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(ForumListActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the forum picker: tap the board, then post
        ForumListActivity forums = Robolectric.buildActivity(ForumListActivity.class, pick.intent).setup().get();
        android.widget.GridView[] grid = new android.widget.GridView[1];
        int[] at = new int[1];
        await("the picker lists 早教启蒙", () -> {
            for (int id : new int[] {R.id.GridView2, R.id.GridView3, R.id.GridView4, R.id.GridView5}) {
                android.widget.GridView g = (android.widget.GridView) forums.findViewById(id);
                for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                    if (rowTextsOf(g.getAdapter().getView(i, null, g)).contains("早教启蒙")) {
                        grid[0] = g;
                        at[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        grid[0].performItemClick(grid[0].getAdapter().getView(at[0], null, grid[0]), at[0], at[0]);
        forums.doPost(null);
        await("the post is sent", forums::isFinishing);

        ListView list = board("12");
        await("the board lists the new thread", () -> rowTexts(list).contains("周末亲子手工小灯笼"));
    }

    @Test
    public void replyShowsInTheThread() throws Exception {
        signIn(app, "lily", "123456");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "3").putExtra("fid", "21")).setup().get();
        awaitRows(detail, R.id.list_forum_detail, 1);
        detail.findViewById(R.id.tv_forum_detail_btn_reply).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();

        ForumReplyActivity reply = Robolectric.buildActivity(ForumReplyActivity.class, next.intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_reply_message)).setText("多陪陪孩子，过两周就好了");
        reply.findViewById(R.id.header_common_right_btn).performClick();
        await("the reply is sent", reply::isFinishing);

        shadowOf(detail).receiveResult(next.intent, android.app.Activity.RESULT_OK, new Intent());
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.list_forum_detail)).getRefreshableView();
        await("the thread shows the reply", () -> rowTexts(list).contains("多陪陪孩子，过两周就好了"));
    }

    @Test
    public void threadShowsItsPictureAndAQuotedReply() throws Exception {
        signIn(app, "teacher_wang", "654321");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "1").putExtra("fid", "11")).setup().get();
        ListView list = awaitRows(detail, R.id.list_forum_detail, 2);
        int first = list.getHeaderViewsCount();
        ViewGroup message = (ViewGroup) list.getAdapter().getView(first, null, list).findViewById(R.id.tv_forum_detail_message);
        boolean picture = false;
        for (int i = 0; i < message.getChildCount(); i++) {
            picture |= message.getChildAt(i) instanceof android.widget.ImageView;
        }
        assertTrue("the thread's picture shows", picture);

        list.getAdapter().getView(first + 1, null, list).findViewById(R.id.btn_forum_detail_reply).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        ForumReplyActivity reply = Robolectric.buildActivity(ForumReplyActivity.class, next.intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_reply_message)).setText("同意楼上，南瓜粥很好做");
        reply.findViewById(R.id.header_common_right_btn).performClick();
        await("the reply is sent", reply::isFinishing);

        shadowOf(detail).receiveResult(next.intent, android.app.Activity.RESULT_OK, new Intent());
        ListView again = ((PullToRefreshListView) detail.findViewById(R.id.list_forum_detail)).getRefreshableView();
        await("the thread shows the reply", () -> rowTexts(again).contains("同意楼上，南瓜粥很好做"));
        assertTrue(rowTexts(again), rowTexts(again).contains("的话:\n收藏了，明天就给宝宝做。") && !rowTexts(again).contains("[quote]"));
    }

    @Test
    public void likedThreadAndArticleListWithTheirSubjects() throws Exception {
        signIn(app, "dabao_baba", "abc123");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "2").putExtra("fid", "12")).setup().get();
        awaitRows(detail, R.id.list_forum_detail, 1);
        detail.findViewById(R.id.tv_forum_detail_btn_up).performClick();
        await("the thread is liked", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        org.robolectric.shadows.ShadowToast.reset();
        com.brilemex.child.activity.discover.HotDetailActivity article = Robolectric.buildActivity(com.brilemex.child.activity.discover.HotDetailActivity.class,
                new Intent(app, com.brilemex.child.activity.discover.HotDetailActivity.class).putExtra("tid", "2")).setup().get();
        article.onBtnUp(null);
        await("the article is liked", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        CommonCardListActivity likes = Robolectric.buildActivity(CommonCardListActivity.class,
                new Intent(app, CommonCardListActivity.class).putExtra("module_code", 47)).setup().get();
        ListView list = awaitRows(likes, R.id.list_common_card_list, 2);
        assertTrue(rowTexts(list), rowTexts(list).contains("每天睡前读一本绘本") && rowTexts(list).contains("如何培养孩子的阅读习惯"));
    }

    @Test
    public void favouriteIsKept() throws Exception {
        signIn(app, "lily", "123456");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "4").putExtra("fid", "22")).setup().get();
        awaitRows(detail, R.id.list_forum_detail, 1);
        detail.findViewById(R.id.tv_forum_detail_btn_fav).performClick();
        await("the favourite is saved", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        CommonCardListActivity favs = Robolectric.buildActivity(CommonCardListActivity.class,
                new Intent(app, CommonCardListActivity.class).putExtra("module_code", 48)).setup().get();
        ListView list = awaitRows(favs, R.id.list_common_card_list, 1);
        assertTrue(rowTexts(list).contains("请问王老师"));
    }

    @Test
    public void topicListsItsThreads() throws Exception {
        SubHuatiActivity topic = Robolectric.buildActivity(SubHuatiActivity.class,
                new Intent(app, SubHuatiActivity.class).putExtra("hid", "1").putExtra("subject", "#亲子阅读#")).setup().get();
        ListView list = awaitRows(topic, R.id.list_subhuati, 1);
        assertTrue(rowTexts(list), rowTexts(list).contains("坚持睡前读绘本"));
    }
}
