/*
 * Exercises the forum, topic, report, search, like and favourite screens under Robolectric against
 * the backend at ConstantCode.BASE_URL. Each test builds an activity from an Intent, taps its
 * views and checks what its lists show and which intents it starts. Answers arrive on worker
 * threads, so every check waits through await or awaitRows, which idle the main looper in a loop
 * until a condition holds or 20000 ms pass. signIn stores an account through the app's own
 * Utilities before a screen is built, so screens created afterwards act for that member.
 * Multi-screen flows (post, postInBoard, pickFromAlbum) take the next started intent off a
 * ShadowActivity, build the next activity from it, and hand results back with receiveResult.
 */
package com.brilemex.child.activity.forum;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brilemex.child.adapter.NewPostListAdapter;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.AlbumActivityTest;
import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.receiver.CameraReceiver;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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

    /**
     * Robolectric's application for the running test. It is the Context for every intent and for
     * signIn, and its shadow records activities started through the application rather than an
     * activity, which newPostSignedOutSendsToSignIn reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits (at most 10 s) until the list holds the given number of rows besides header and footer. */
    static ListView awaitRows(android.app.Activity activity, int listId, int rows) throws InterruptedException {
        // The id names a PullToRefreshListView wrapper. The adapter and the header and footer
        // counts live on the inner ListView it wraps, so all checks use that. Any other view under
        // the id fails the cast with a ClassCastException.
        ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // The deadline is 20000 ms after the call. The clock is checked before each round, so a
        // condition met after the last round is never seen.
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            // Runs queued main-thread tasks for up to 100 ms. Responses posted from worker threads
            // only reach the adapter this way; without it the loop would spin while callbacks wait
            // in the queue.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The adapter stays null until the first answer sets it. Data rows are getCount minus
            // headers and footers: 5 items with 1 header and 1 footer give 3 rows, which meets any
            // rows value of 3 or less.
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            // A real sleep gives the worker threads time to deliver before the next idle round.
            Thread.sleep(20);
        }
        // Unlike await, there is no last check after the deadline; the test fails with this
        // message right away.
        throw new AssertionError("the list got no " + rows + " rows");
    }

    @Test
    public void boardListsItsThreads() throws Exception {
        Intent intent = new Intent(app, SubForumActivity.class).putExtra("fid", "11");
        // setup() takes the activity through create, start and resume and makes it visible, which
        // is where it issues its first load.
        SubForumActivity activity = Robolectric.buildActivity(SubForumActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.list_subforum, 1);
        // Header views come first in the list's adapter, so the first data row sits at index
        // getHeaderViewsCount.
        com.brilemex.child.entity.ThreadData first =
                (com.brilemex.child.entity.ThreadData) list.getAdapter().getItem(list.getHeaderViewsCount());
        // The board opened with fid 11 must list only its own threads, so its first thread carries
        // that fid.
        assertEquals("11", first.getFid());
    }

    @Test
    public void forumTabsShowTheirThreads() throws Exception {
        com.brilemex.child.fragment.ForumActivity forums = Robolectric.buildActivity(com.brilemex.child.fragment.ForumActivity.class).setup().get();
        // findViewById returns the first list_forum_list in the tree; this test checks only that
        // one.
        ListView hot = awaitRows(forums, R.id.list_forum_list, 1);
        // A positive height shows that layout gave the list room on screen, not just that it has
        // rows.
        assertTrue("the hot threads' list has room on screen", hot.getHeight() > 0);
    }

    /** The list on the forum screen's tab, once the pager shows it and it has rows. */
    static PullToRefreshListView forumTab(com.brilemex.child.fragment.ForumActivity forums, int tab) throws Exception {
        // Several pager pages hold a list under the same id, so the page on screen has to be
        // picked out below.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) forums.findViewById(R.id.pager);
        // Passing false jumps straight to the page with no smooth scroll, so the shown page's left
        // edge matches scrollX once layout runs.
        pager.setCurrentItem(tab, false);
        // A one-slot array lets the lambda hand the found list back, since a lambda can only
        // capture effectively final locals.
        PullToRefreshListView[] shown = new PullToRefreshListView[1];
        await("tab " + tab + " shows its rows", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset. For example, with 720-wide pages and tab 1, scrollX is 720 and only the
                // page at left 720 matches.
                if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.list_forum_list) != null) {
                    shown[0] = (PullToRefreshListView) page.findViewById(R.id.list_forum_list);
                }
            }
            // The slot keeps the last match from any earlier round, so a page found once is
            // rechecked until its adapter has data rows.
            ListView list = shown[0] == null ? null : shown[0].getRefreshableView();
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        // Returns the wrapper rather than the inner ListView, so callers can drive pull gestures
        // on it.
        return shown[0];
    }

    /** The subject the thread screen that the intent opens shows. */
    public static String openedSubject(Intent intent) throws Exception {
        // The intent is whatever a row click started, so this also checks that the intent carries
        // enough for the thread screen to load.
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
        TextView subject = (TextView) detail.findViewById(R.id.tv_forum_detail_headview_subject);
        // The subject header fills only when the thread's answer arrives; empty text means it has
        // not loaded yet.
        await("the thread loads", () -> subject.getText().length() > 0);
        return subject.getText().toString();
    }

    @Test
    public void hotAndNewTabsListTheForumsThreadsThatTheyOpenAndHerNewPostFirst() throws Exception {
        // Signing in before the screen is built lets the screens opened from it (the editor) act
        // for the account.
        signIn(app, "lily", "123456");
        com.brilemex.child.fragment.ForumActivity forums = Robolectric.buildActivity(com.brilemex.child.fragment.ForumActivity.class).setup().get();
        // 热贴: most replies first, and a row opens the thread it shows
        ListView hot = forumTab(forums, 0).getRefreshableView();
        // replies starts at Integer.MAX_VALUE so the first row always passes. After that, each
        // row's count must not exceed the previous one: 9, 9, 4 passes, while 4 then 9 fails.
        int first = hot.getHeaderViewsCount(), replies = Integer.MAX_VALUE;
        for (int i = first; i < hot.getAdapter().getCount() - hot.getFooterViewsCount(); i++) {
            // Integer.parseInt throws NumberFormatException if a thread's replies field is not a
            // plain number, which also fails the test.
            int these = Integer.parseInt(((com.brilemex.child.entity.ThreadData) hot.getAdapter().getItem(i)).getReplies());
            assertTrue("hottest first", these <= replies);
            replies = these;
        }
        String subject = ((com.brilemex.child.entity.ThreadData) hot.getAdapter().getItem(first)).getSubject();
        // Builds a fresh view for the first data row and clicks it. The intent it starts is then
        // opened and its subject compared with the row's.
        hot.getAdapter().getView(first, null, hot).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so later reads see
        // only later starts.
        assertEquals(subject, openedSubject(shadowOf(forums).getNextStartedActivity()));

        // 发帖, then a pull on 新贴 shows her thread first
        forums.findViewById(R.id.add).performClick();
        post(shadowOf(forums).getNextStartedActivity(), "宝宝第一次自己吃饭", "宝宝辅食");
        // Tab 1 holds the new threads; forumTab waits until its list has rows before the pull.
        PullToRefreshListView pull = forumTab(forums, 1);
        ListView news = pull.getRefreshableView();
        // The list is refreshed through ShopScreensTest.touch on the wrapper; the await below is
        // what checks that the reload happened.
        com.brilemex.child.activity2.ShopScreensTest.touch(pull, 400);
        // Each round reads the first data row. If the adapter were null the call would throw, and
        // await would pass that exception straight out.
        await("新贴 shows her thread first", () -> "宝宝第一次自己吃饭".equals(
                ((com.brilemex.child.entity.ThreadData) news.getAdapter().getItem(news.getHeaderViewsCount())).getSubject()));
    }

    @Test
    public void columnTabListsTheBoardsWithTheirThreadsAndARowOpensItsBoard() throws Exception {
        com.brilemex.child.fragment.ForumActivity forums = Robolectric.buildActivity(com.brilemex.child.fragment.ForumActivity.class).setup().get();
        // Tab 3 holds the columns: each row shows a board name with threads from it.
        ListView columns = forumTab(forums, 3).getRefreshableView();
        // rowTexts is also the failure message, so a failed check prints every text the list
        // draws.
        assertTrue(rowTexts(columns), rowTexts(columns).contains("宝宝辅食") && rowTexts(columns).contains("老师信箱")
                && rowTexts(columns).contains("请问王老师：孩子挑食怎么引导"));
        // Clicking the first data row must start the board screen for fid 11; the next lines open
        // that intent and check the board's own thread list.
        columns.getAdapter().getView(columns.getHeaderViewsCount(), null, columns).performClick();
        Intent opened = shadowOf(forums).getNextStartedActivity();
        assertEquals("11", opened.getStringExtra("fid"));
        SubForumActivity board = Robolectric.buildActivity(SubForumActivity.class, opened).setup().get();
        assertTrue(rowTexts(awaitRows(board, R.id.list_subforum, 1)).contains("八个月宝宝的南瓜小米粥"));
    }

    /** Taps the three pages of the scrolling pictures under the view and answers the articles (tid extras) they open. */
    public static java.util.Set<String> openedByPages(android.app.Activity host, View under) {
        // The pager is looked up under the given view, so the same helper serves the forum header
        // and the discover pane.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) under.findViewById(R.id.vp_viewpager_with_dot);
        java.util.Set<String> opened = new java.util.TreeSet<>();
        // Exactly three pages are tapped, by position, through the adapter cast below; the adapter
        // must be a HotScrollViewPagerAdapter.
        for (int i = 0; i < 3; i++) {
            ((com.brilemex.child.adapter.HotScrollViewPagerAdapter) pager.getAdapter()).getView(i, null, pager).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            // Each page must open the article screen, not the thread screen.
            assertEquals(com.brilemex.child.activity.discover.HotDetailActivity.class.getName(), next.getComponent().getClassName());
            // A TreeSet sorts the tids as strings and drops repeats. Taps giving 2, 1, 3 print as
            // [1, 2, 3]; two pages opening the same tid would leave only two entries.
            opened.add(next.getStringExtra("tid"));
        }
        return opened;
    }

    @Test
    public void forumAdsShowAndOpenTheirArticles() throws Exception {
        signIn(app, "lily", "123456");
        com.brilemex.child.activity2.MainTabActivity tabs = Robolectric.buildActivity(com.brilemex.child.activity2.MainTabActivity.class).setup().get();
        TextView title = (TextView) tabs.findViewById(R.id.viewpager_title);
        // The title under the ad pager shows the current ad; waiting for the first ad's title
        // means the ads have loaded.
        await("the first ad's title", () -> "亲子阅读月活动开始啦".equals(String.valueOf(title.getText())));
        // The decor view is the search root, since the ad pager sits inside the main tab screen's
        // layout.
        assertEquals("[1, 2, 3]", openedByPages(tabs, tabs.getWindow().getDecorView()).toString());
    }

    @Test
    public void forumTabsStandApartAndAdDotsSitInARow() throws Exception {
        com.brilemex.child.activity2.MainTabActivity tabs = Robolectric.buildActivity(com.brilemex.child.activity2.MainTabActivity.class).setup().get();
        ViewGroup dots = (ViewGroup) tabs.findViewById(R.id.viewpager_with_dot_group);
        // At least two dots are needed for the row checks below.
        await("the ads' dots", () -> dots.getChildCount() > 1);
        // Measuring and laying out the whole window at exactly 720×1280 gives the dots real
        // positions to compare.
        tabs.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        tabs.getWindow().getDecorView().layout(0, 0, 720, 1280);
        // Same top means the dots lie in one row rather than stacked.
        assertEquals(dots.getChildAt(0).getTop(), dots.getChildAt(1).getTop());
        // The second dot must start right of the first dot's right edge, so they neither touch nor
        // overlap.
        assertTrue(dots.getChildAt(1).getLeft() > dots.getChildAt(0).getRight());

        // The indicator's first child is the row of tab titles; its first two children are the
        // chosen and the next tab.
        ViewGroup row = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
        TextView chosen = (TextView) row.getChildAt(0), other = (TextView) row.getChildAt(1);
        assertTrue("tabs have room around their titles", chosen.getPaddingLeft() > 0 && other.getPaddingRight() > 0);
        assertTrue(chosen.isSelected() && !other.isSelected());
        // getBackground().getCurrent() gives the drawable for the view's present state, so
        // different objects mean selection changes how the tab looks.
        assertTrue("the chosen tab is marked", chosen.getBackground().getCurrent() != other.getBackground().getCurrent());
    }

    @Test
    public void discoverHotPaneShowsTheServersArticles() throws Exception {
        signIn(app, "lily", "123456");
        com.brilemex.child.activity2.MainTabActivity tabs = Robolectric.buildActivity(com.brilemex.child.activity2.MainTabActivity.class).setup().get();
        // The discover radio button comes from the app module's R, not the library R used
        // elsewhere.
        tabs.findViewById(com.brilemex.child.R.id.tab_rb_discover).performClick();
        // list_discover exists only once the discover pane is built, so each lookup is
        // null-checked before its title is read.
        await("the hot pane's first article", () -> tabs.findViewById(R.id.list_discover) != null
                && tabs.findViewById(R.id.list_discover).findViewById(R.id.viewpager_title) != null
                && "冬季宝宝护肤小常识".equals(String.valueOf(((TextView) tabs.findViewById(R.id.list_discover).findViewById(R.id.viewpager_title)).getText())));
        assertEquals("[1, 2, 3]", openedByPages(tabs, tabs.findViewById(R.id.list_discover)).toString());
    }

    /** Opens the boards' screen on the group at that place and answers the row of its first board. */
    private ForumExpandListActivity boardsOf(int group) throws Exception {
        // module_code is passed here as the string "00007".
        ForumExpandListActivity boards = Robolectric.buildActivity(ForumExpandListActivity.class,
                new Intent(app, ForumExpandListActivity.class).putExtra("module_code", "00007")).setup().get();
        ListView left = (ListView) boards.findViewById(R.id.left);
        // Waits until the groups' list has more items than the index, so the click below hits a
        // real position.
        await("the forum's groups", () -> left.getAdapter() != null && left.getAdapter().getCount() > group);
        // The view argument is null; the position and the id both equal the group index.
        left.performItemClick(null, group, group);
        return boards;
    }

    @Test
    public void joinedBoardShowsJoinedOnReopening() throws Exception {
        // This account is used so the board's check state starts from that member's data.
        signIn(app, "dabao_baba", "abc123");
        ForumExpandListActivity boards = boardsOf(1);
        ListView right = (ListView) boards.findViewById(R.id.right);
        // getView builds the first board row of group 1 without layout, which is enough to click
        // its checkbox.
        View row = right.getAdapter().getView(0, null, right);
        assertEquals("入园准备", ((TextView) row.findViewById(R.id.tv_addmore_list_child_name)).getText().toString());
        row.findViewById(R.id.cb_addmore_list).performClick();
        // The complete button sends the joined boards; the activity finishes once that is done,
        // which the await takes as the signal.
        boards.findViewById(R.id.btn_forum_addmore_complete).performClick();
        await("the board is joined", boards::isFinishing);

        // A second screen built from scratch must read the join back from the server, so the first
        // board is checked and the second is not.
        ListView again = (ListView) boardsOf(1).findViewById(R.id.right);
        assertTrue(((android.widget.CheckBox) again.getAdapter().getView(0, null, again).findViewById(R.id.cb_addmore_list)).isChecked());
        assertTrue(!((android.widget.CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.cb_addmore_list)).isChecked());
    }

    @Test
    public void threadDetailShowsItsPosts() throws Exception {
        Intent intent = new Intent(app, ForumDetailActivity.class).putExtra("tid", "1").putExtra("fid", "11");
        // tid picks the thread and fid its board; the first data row is the opening post.
        ForumDetailActivity activity = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.list_forum_detail, 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        android.widget.TextView author = (android.widget.TextView) row.findViewById(R.id.tv_forum_detail_name);
        assertEquals("莉莉妈妈", author.getText().toString());
    }

    /** Runs the main looper until the condition holds (answers come on worker threads), at most 10 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms after the call.
        long until = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns at once.
        // Conditions may run many times and must bear repeated calls, as forumTab's does.
        while (!condition.call() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition runs once more after the loop, so a late success still passes; otherwise
        // the test fails with the message.
        assertTrue(what, condition.call());
    }

    /** Signs in through the forum API's 00001 and keeps the account as the app does. */
    public static void signIn(android.content.Context context, String account, String password) throws Exception {
        // Utilities.getUrlParams builds the request from the JSON body and the API code; the
        // result is appended to BASE_URL.
        String r = Utilities.getUrlParams(new JSONObject().put("account", account).put("password", password), "00001");
        // A plain blocking connection on the test thread, so the account is saved before signIn
        // returns and before any screen is built.
        HttpURLConnection conn = (HttpURLConnection) new URL(ConstantCode.BASE_URL + r).openConnection();
        // getInputStream throws IOException for an error status, which fails the test.
        // try-with-resources closes the stream either way.
        try (InputStream in = conn.getInputStream()) {
            // The answer is decoded as UTF-8 and must parse as JSON, or JSONException is thrown.
            // saveAccountInfo stores it where the app's screens read the signed-in account.
            Utilities.saveAccountInfo(context, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** The texts of every row the list's adapter draws. */
    public static String rowTexts(ListView list) {
        // Texts are joined with a newline after each, so rows showing a and b give "a\nb\n".
        // Checks use contains, which may match across a row boundary.
        StringBuilder out = new StringBuilder();
        // A ListView with headers wraps its adapter, so this walk includes the header and footer
        // views as well as data rows. A null adapter gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    static String rowTextsOf(View row) {
        // Same text walk as rowTexts for a single row view, so a row can be matched or used as a
        // failure message.
        StringBuilder out = new StringBuilder();
        collect(row, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // EditText and Button extend TextView, so their texts are collected too.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        // Children are walked depth first in child order, so texts come out in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Answers the picture chooser the screen opened for a result (AlertButtonActivity's 从相册选择, or the album
     * itself): a new picture in the media store, picked in the album.
     */
    static void pickFromAlbum(android.app.Activity screen) throws Exception {
        // The screen must have started its chooser for a result; this is the request that the
        // final result is keyed to.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity(); // the same start, taken off the list of all starts too
        // album starts as the requested intent and is replaced by the album start if a chooser
        // sits in between.
        Intent album = next.intent;
        android.app.Activity chooser = null;
        // When the request went to AlertButtonActivity, its second button is clicked, and the
        // album intent it starts is used instead.
        if (AlertButtonActivity.class.getName().equals(album.getComponent().getClassName())) {
            chooser = Robolectric.buildActivity(AlertButtonActivity.class, album).setup().get();
            ((android.widget.LinearLayout) chooser.findViewById(R.id.alert_button_list)).getChildAt(1).performClick();
            album = shadowOf(chooser).getNextStartedActivity();
        }
        // The nanoTime name keeps each picture distinct. The seconds timestamp makes it the newest
        // in the media store.
        String path = AlbumActivityTest.insertPicture("pick" + System.nanoTime() + ".jpg", 0, System.currentTimeMillis() / 1000);
        // The parent directory may not exist in the sandbox, and FileOutputStream fails without
        // it.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes a real 40×30 JPEG at quality 80 so code that decodes or uploads the file has
            // data to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        CameraReceiver.mIsGalleryChange = true; // as the receiver of the new picture sets it
        // The album is built after the picture exists so its first load includes it.
        AlbumActivity albumScreen = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        android.widget.GridView grid = (android.widget.GridView) albumScreen.findViewById(R.id.myGrid);
        // Position 1 of the grid is toggled and ok_button confirms; the album's result intent then
        // carries the pick.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.album_grid_toggle).performClick();
        albumScreen.findViewById(R.id.ok_button).performClick();
        Intent result = shadowOf(albumScreen).getResultIntent();
        // The chooser first receives the album's result, and only then is its own result read.
        // Reading it earlier would miss the pick.
        if (chooser != null) {
            shadowOf(chooser).receiveResult(album, android.app.Activity.RESULT_OK, result);
            result = shadowOf(chooser).getResultIntent();
        }
        // The result is delivered against the intent the screen originally started, with
        // RESULT_OK.
        shadowOf(screen).receiveResult(next.intent, android.app.Activity.RESULT_OK, result);
    }

    /** The thread of the board's list with the subject. */
    static com.brilemex.child.entity.ThreadData threadIn(ListView list, String subject) {
        // Only data rows are searched. The first exact subject match wins; a null subject argument
        // throws NullPointerException.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            com.brilemex.child.entity.ThreadData t = (com.brilemex.child.entity.ThreadData) list.getAdapter().getItem(i);
            if (subject.equals(t.getSubject())) {
                return t;
            }
        }
        // An absent subject fails the test with its name.
        throw new AssertionError("no thread " + subject);
    }

    /** The forum picker the draft went to: tap the board, then post. */
    static void postInBoard(Intent pick, String boardName) throws Exception {
        ForumListActivity forums = Robolectric.buildActivity(ForumListActivity.class, pick).setup().get();
        // Holder arrays let the lambda hand back the grid and position it found.
        android.widget.GridView[] grid = new android.widget.GridView[1];
        int[] at = new int[1];
        await("the picker lists " + boardName, () -> {
            // The four grids are searched in this order, and the first row whose texts contain the
            // name wins, so a name that is part of another board's name may pick that board.
            for (int id : new int[] {R.id.GridView2, R.id.GridView3, R.id.GridView4, R.id.GridView5}) {
                android.widget.GridView g = (android.widget.GridView) forums.findViewById(id);
                // A grid whose adapter is still null is skipped this round and tried again on the
                // next.
                for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                    if (rowTextsOf(g.getAdapter().getView(i, null, g)).contains(boardName)) {
                        grid[0] = g;
                        at[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        // The click passes a freshly built row view, with the position as both position and id.
        grid[0].performItemClick(grid[0].getAdapter().getView(at[0], null, grid[0]), at[0], at[0]);
        // doPost is called directly with a null view; the picker finishing is taken as the sign
        // the post was sent.
        forums.doPost(null);
        await("the post is sent", forums::isFinishing);
    }

    private ListView board(String fid) throws Exception {
        // The screen is built only to reach its list; the returned ListView keeps refreshing
        // through it.
        SubForumActivity board = Robolectric.buildActivity(SubForumActivity.class,
                new Intent(app, SubForumActivity.class).putExtra("fid", fid)).setup().get();
        // Waits for at least one data row, so a board with no threads fails here.
        return awaitRows(board, R.id.list_subforum, 1);
    }

    /** Writes the thread in the editor the intent opens and posts it in the board. */
    static void post(Intent editor, String subject, String boardName) throws Exception {
        // The editor is built from the caller's intent, so the same flow serves editors opened
        // from a board or from the forum screen.
        ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class, editor).setup().get();
        // the picker is handed the editor's board tree: wait for the server's, which replaces the built-in one
        await("the editor has the server's boards", () -> post.subForumNames.length == 3);
        ((EditText) post.findViewById(R.id.et_post_subject)).setText(subject);
        ((EditText) post.findViewById(R.id.et_post_message)).setText("用红纸和竹签做了小灯笼，孩子特别喜欢。");
        // The navi item starts the board picker for a result rather than sending the post.
        post.findViewById(R.id.btn_forumpost_navi_item).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        // The picker must be ForumListActivity; postInBoard then builds it from that intent and
        // posts from there.
        assertEquals(ForumListActivity.class.getName(), pick.intent.getComponent().getClassName());

        postInBoard(pick.intent, boardName);
    }

    @Test
    public void newThreadShowsInItsBoard() throws Exception {
        signIn(app, "lily", "123456");
        // a board's post button opens the editor without a board: the post picks its board after
        SubForumActivity board = Robolectric.buildActivity(SubForumActivity.class,
                new Intent(app, SubForumActivity.class).putExtra("fid", "21")).setup().get();
        // The board screen's post button must start the editor.
        board.findViewById(R.id.sub_forum_post_btn).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(ForumNewPostActivity.class.getName(), next.getComponent().getClassName());

        post(next, "周末亲子手工小灯笼", "早教启蒙");

        // The thread is checked in board 12, matching the board picked by name, not in board 21
        // where the flow began.
        ListView list = board("12");
        // rowTexts is reread each round as the board's list refreshes.
        await("the board lists the new thread", () -> rowTexts(list).contains("周末亲子手工小灯笼"));
    }

    @Test
    public void chosenFaceIsPostedWithTheThread() throws Exception {
        signIn(app, "lily", "123456");
        // fid and from are given so the editor posts straight into board 22 instead of opening the
        // picker.
        ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class,
                new Intent(app, ForumNewPostActivity.class).putExtra("fid", "22").putExtra("from", "SubForumActivity"))
                .setup().get();
        ((EditText) post.findViewById(R.id.et_post_subject)).setText("老师您好想问午睡");
        EditText message = (EditText) post.findViewById(R.id.et_post_message);
        message.setText("孩子中午总是不肯睡觉怎么办");
        // Moving the caret to the end makes the face code land after the text.
        message.setSelection(message.length());
        // showPhiz is called with a null view and must show the face grid.
        post.showPhiz(null);
        android.widget.GridView faces = (android.widget.GridView) post.findViewById(R.id.face_gridview);
        assertTrue(faces.isShown());
        // Clicking face 3 inserts its code f003 as text at the caret.
        faces.performItemClick(faces.getAdapter().getView(3, null, faces), 3, 3);
        assertEquals("孩子中午总是不肯睡觉怎么办f003", message.getText().toString());

        post.findViewById(R.id.btn_forumpost_navi_item).performClick();
        // With a board already set, the navi item sends the post, and the editor finishes and
        // starts the thread screen.
        await("the thread is posted", post::isFinishing);
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        ListView list = awaitRows(detail, R.id.list_forum_detail, 1);
        // The message cell is a ViewGroup; its first child TextView holds the styled text.
        ViewGroup shown = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_forum_detail_message);
        android.text.Spanned text = (android.text.Spanned) ((TextView) shown.getChildAt(0)).getText();
        android.text.style.ImageSpan[] face = text.getSpans(0, text.length(), android.text.style.ImageSpan.class);
        // The face code must be replaced in the shown text by exactly one ImageSpan, while the
        // typed text stays first.
        assertTrue(text.toString(), text.toString().startsWith("孩子中午总是不肯睡觉怎么办") && !text.toString().contains("f003") && face.length == 1);
        // the face's picture, as onFace draws it (58 wide), not the stand-in for a picture that can't be had
        assertEquals(58, face[0].getDrawable().getBounds().width());
        // The bounds (58) differ from the bitmap's own width (24), so the shown face is the bitmap
        // scaled up.
        assertEquals(24, ((android.graphics.drawable.BitmapDrawable) face[0].getDrawable()).getBitmap().getWidth());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void editorTakesAPictureFromTheAlbumAsTheAppStarts() throws Exception {
        signIn(app, "lily", "123456");
        ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class,
                new Intent(app, ForumNewPostActivity.class).putExtra("fid", "11").putExtra("from", "SubForumActivity"))
                .setup().get();
        // The preference is stored before showPic, whose chooser pickFromAlbum then answers.
        Utilities.saveBooleanToAccountSharedPreferences(post, "preference_gallery_permission_is_allow", true);
        post.showPic(null);
        pickFromAlbum(post);
        // Any toast counts as the end of the upload, since the toast text is not checked here.
        await("the picture is uploaded", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        ((EditText) post.findViewById(R.id.et_post_subject)).setText("宝宝第一次吃蛋黄泥");
        ((EditText) post.findViewById(R.id.et_post_message)).setText("蛋黄压碎加温水调成泥，附上照片。");
        post.findViewById(R.id.btn_forumpost_navi_item).performClick();
        await("the thread is posted", post::isFinishing);

        ListView list = board("11");
        await("the board lists the thread", () -> rowTexts(list).contains("宝宝第一次吃蛋黄泥"));
        // The thread's attachment must end in .jpg, showing the picked picture was sent with the
        // post.
        assertTrue(threadIn(list, "宝宝第一次吃蛋黄泥").getAttachment().endsWith(".jpg"));
    }

    @Test
    public void replyCarriesAPictureFromTheAlbum() throws Exception {
        signIn(app, "lily", "123456");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "4").putExtra("fid", "22")).setup().get();
        awaitRows(detail, R.id.list_forum_detail, 1);
        detail.findViewById(R.id.tv_forum_detail_btn_reply).performClick();
        // The reply screen is built from the for-result intent the reply button started.
        ForumReplyActivity reply = Robolectric.buildActivity(ForumReplyActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // The picture layout starts the chooser that pickFromAlbum answers.
        reply.findViewById(R.id.layout_reply_pic).performClick();
        pickFromAlbum(reply);
        await("the picture is uploaded", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        ((EditText) reply.findViewById(R.id.et_reply_message)).setText("我家也挑食，附上做的彩色饭团");
        reply.findViewById(R.id.header_common_right_btn).performClick();
        await("the reply is sent", reply::isFinishing);

        ListView list = board("22");
        // The board's row for the replied thread must now carry a .jpg attachment.
        assertTrue(threadIn(list, "请问王老师：孩子挑食怎么引导").getAttachment().endsWith(".jpg"));
    }

    @Test
    public void threadIntoANewTopicCreatesTheTopicWithItsLogoThenPosts() throws Exception {
        signIn(app, "lily", "123456");
        ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class,
                new Intent(app, ForumNewPostActivity.class)).setup().get();
        await("the editor has the server's boards", () -> post.subForumNames.length == 3);
        ((EditText) post.findViewById(R.id.et_post_subject)).setText("午睡小能手养成记");
        ((EditText) post.findViewById(R.id.et_post_message)).setText("#午睡小能手#孩子现在每天中午都能自己睡着了");
        // A message starting with a #name# for a topic that does not exist yet makes posting start
        // the topic editor.
        post.findViewById(R.id.btn_forumpost_navi_item).performClick();
        // peek leaves the intent queued so the next line can take it.
        await("the topic editor opens", () -> shadowOf(post).peekNextStartedActivity() != null);
        HuatiNewActivity topic = Robolectric.buildActivity(HuatiNewActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        topic.findViewById(R.id.iv_huati_new_upload).performClick();
        pickFromAlbum(topic);
        // The logo counts as uploaded only when the latest toast is the upload-success string.
        await("the logo is uploaded", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast().equals(
                topic.getString(R.string.pic_upload_succeed)));
        ((EditText) topic.findViewById(R.id.et_huati_new_input)).setText("分享让孩子爱上午睡的小办法");
        // The topic editor passes the draft on to the board picker rather than finishing.
        topic.doPost(null);
        await("the draft goes on to the board picker", () -> shadowOf(topic).peekNextStartedActivity() != null);
        postInBoard(shadowOf(topic).getNextStartedActivity(), "早教启蒙");

        ListView list = board("12");
        await("the board lists the thread", () -> rowTexts(list).contains("#午睡小能手#"));
        // After posting, the topic list filtered by the new name must list it.
        HuatiListActivity topics = Robolectric.buildActivity(HuatiListActivity.class).setup().get();
        ((EditText) topics.findViewById(R.id.et_huati_content)).setText("午睡");
        ListView found = (ListView) topics.findViewById(R.id.list_huati_huatiname);
        await("the topic lists", () -> rowTexts(found).contains("午睡小能手"));
    }

    @Test
    public void topicListListsTheServersTopicsAndFilters() throws Exception {
        HuatiListActivity topics = Robolectric.buildActivity(HuatiListActivity.class).setup().get();
        ListView list = (ListView) topics.findViewById(R.id.list_huati_huatiname);
        await("the topics list", () -> rowTexts(list).contains("#亲子阅读#") && rowTexts(list).contains("#宝宝辅食#"));
        ((EditText) topics.findViewById(R.id.et_huati_content)).setText("亲子");
        await("the list keeps the matching topic", () -> !rowTexts(list).contains("宝宝辅食"));
        assertTrue(rowTexts(list), rowTexts(list).contains("亲子阅读"));
    }

    @Test
    public void topicFollowButtonFollowsThenUnfollows() throws Exception {
        signIn(app, "dabao_baba", "abc123");
        SubHuatiActivity topic = Robolectric.buildActivity(SubHuatiActivity.class,
                new Intent(app, SubHuatiActivity.class).putExtra("hid", "1").putExtra("subject", "#亲子阅读#")).setup().get();
        TextView follow = (TextView) topic.findViewById(R.id.tv_subhuati_guanzhu);
        // The label starts in the follow state for this account and flips after each click once
        // the server answers.
        assertTrue(follow.getText().toString(), follow.getText().toString().contains("关注"));
        follow.performClick();
        await("the topic is followed", () -> follow.getText().toString().contains("取消"));
        follow.performClick();
        await("the topic is unfollowed", () -> follow.getText().toString().contains("关注"));
    }

    /** The forum's 话题 tab (TopicListView) on a screen of its own, for the member it signs in. */
    private com.brilemex.child.widget.TopicListView topicTab(String account, String password) throws Exception {
        signIn(app, account, password);
        // The view is built with a plain resumed Activity as its Context and is not added to its
        // layout; tab.getContext() is that activity, whose shadow collects starts.
        return new com.brilemex.child.widget.TopicListView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    }

    @Test
    public void topicTabListsTheTopicsItOpensAndHerOwnUnderPublished() throws Exception {
        com.brilemex.child.widget.TopicListView tab = topicTab("lily", "123456");
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.listview)).getRefreshableView();
        await("全部 lists the forum's topics", () -> rowTexts(list).contains("#亲子阅读#") && rowTexts(list).contains("#宝宝辅食#"));
        ((android.widget.RadioButton) ((android.widget.RadioGroup) tab.findViewById(R.id.radiogroup)).getChildAt(2)).setChecked(true);
        await("已发布 lists her own topic only", () -> rowTexts(list).contains("#宝宝辅食#") && !rowTexts(list).contains("#亲子阅读#"));

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent opened = shadowOf((android.app.Activity) tab.getContext()).getNextStartedActivity();
        // The icon extra must be a full address under the host in the childedu.host system
        // property.
        assertTrue(opened.getStringExtra("icon"), opened.getStringExtra("icon").startsWith(System.getProperty("childedu.host") + "/"));
        SubHuatiActivity topic = Robolectric.buildActivity(SubHuatiActivity.class, opened).setup().get();
        await("her topic opens", () -> ((TextView) topic.findViewById(R.id.tv_subhuati_about)).getText().toString().contains("每天给宝宝做的辅食"));
        // For the member's own topic, the header opens the topic editor.
        topic.findViewById(R.id.rl_top).performClick();
        assertEquals(HuatiNewActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followedTopicsTabListsTheirThreadsOnceSheFollowsOne() throws Exception {
        com.brilemex.child.widget.TopicListView tab = topicTab("teacher_wang", "654321");
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.listview)).getRefreshableView();
        android.widget.RadioGroup group = (android.widget.RadioGroup) tab.findViewById(R.id.radiogroup);
        ((android.widget.RadioButton) group.getChildAt(1)).setChecked(true);
        TextView tip = (TextView) tab.findViewById(R.id.topic_tip_tv);
        // With nothing followed the tab shows a non-empty tip and no data rows.
        await("with none followed 我的收藏 shows its tip", () -> tip.getVisibility() == View.VISIBLE && tip.length() > 0);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        SubHuatiActivity topic = Robolectric.buildActivity(SubHuatiActivity.class,
                new Intent(app, SubHuatiActivity.class).putExtra("hid", "1").putExtra("subject", "#亲子阅读#")).setup().get();
        TextView follow = (TextView) topic.findViewById(R.id.tv_subhuati_guanzhu);
        follow.performClick();
        await("the topic is followed", () -> follow.getText().toString().contains("取消"));
        ((android.widget.RadioButton) group.getChildAt(0)).setChecked(true);
        ((android.widget.RadioButton) group.getChildAt(1)).setChecked(true);
        // After the follow, the followed-topics tab must list the topic's thread.
        await("我的收藏 lists the topic's thread", () -> rowTexts(list).contains("#亲子阅读#每天睡前读一本绘本"));
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        assertEquals("#亲子阅读#每天睡前读一本绘本", openedSubject(shadowOf((android.app.Activity) tab.getContext()).getNextStartedActivity()));
    }

    @Test
    public void topicCreatorEditsItsLogoAndIntroFromTheHeader() throws Exception {
        signIn(app, "lily", "123456");
        SubHuatiActivity others = Robolectric.buildActivity(SubHuatiActivity.class,
                new Intent(app, SubHuatiActivity.class).putExtra("hid", "1").putExtra("subject", "#亲子阅读#")).setup().get();
        await("teacher_wang's topic loads", () -> ((TextView) others.findViewById(R.id.tv_subhuati_about)).getText().toString().contains("分享"));
        others.findViewById(R.id.rl_top).performClick();
        // Another member's topic header starts nothing when clicked.
        assertEquals(null, shadowOf(others).getNextStartedActivity());

        SubHuatiActivity topic = Robolectric.buildActivity(SubHuatiActivity.class,
                new Intent(app, SubHuatiActivity.class).putExtra("hid", "2").putExtra("subject", "#宝宝辅食#")).setup().get();
        TextView about = (TextView) topic.findViewById(R.id.tv_subhuati_about);
        await("her topic loads", () -> about.getText().toString().contains("每天给宝宝做的辅食"));
        View header = topic.findViewById(R.id.rl_top);
        // The intro must sit inside the header and the header must have height, so the click area
        // covers it.
        assertTrue("the header holds the intro and has room", header.findViewById(R.id.tv_subhuati_about) == about && header.getHeight() > 0);
        header.performClick();
        // The own topic's header starts the editor for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(topic).getNextStartedActivityForResult();
        HuatiNewActivity editor = Robolectric.buildActivity(HuatiNewActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.iv_huati_new_upload).performClick();
        pickFromAlbum(editor);
        await("the logo is uploaded", () -> editor.getString(R.string.pic_upload_succeed).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((EditText) editor.findViewById(R.id.et_huati_new_input)).setText("辅食的做法、搭配和宝宝爱吃的心得");
        editor.doPost(null);
        await("the topic is saved", editor::isFinishing);
        // The editor's last toast reports the edit as saved.
        assertEquals("修改成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The editor's actual result code and intent are handed back so the topic page updates
        // from them.
        shadowOf(topic).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        await("the page shows the new intro", () -> about.getText().toString().contains("辅食的做法、搭配和宝宝爱吃的心得"));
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

        // The thread screen is sent RESULT_OK with an empty intent, as the reply screen would
        // return, and must reload to show the reply.
        shadowOf(detail).receiveResult(next.intent, android.app.Activity.RESULT_OK, new Intent());
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.list_forum_detail)).getRefreshableView();
        await("the thread shows the reply", () -> rowTexts(list).contains("多陪陪孩子，过两周就好了"));
    }

    @Test
    public void aReportCarriesTheTickedType() throws Exception {
        signIn(app, "lily", "123456");
        // module_code is an int extra here; rtype and the ids say what is being reported.
        Intent intent = new Intent(app, com.brilemex.child.activity.TextResultActivity.class).putExtra("module_code", 65)
                .putExtra("rtype", "post").putExtra("replyuid", "3").putExtra("fid", "21").putExtra("tid", "3");
        com.brilemex.child.activity.TextResultActivity report = Robolectric.buildActivity(com.brilemex.child.activity.TextResultActivity.class, intent).setup().get();
        // The second report checkbox is ticked, and the sent request must carry inform_type 2.
        report.findViewById(R.id.checkbox_inform_two).performClick();
        ((EditText) report.findViewById(R.id.et_text_result_multi)).setText("帖子里有广告");
        report.findViewById(R.id.btn_text_result_submit).performClick();
        await("the report is sent", report::isFinishing);
        // The request is checked through the logs: some line must name API code 00016 and hold the
        // type in its JSON.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.contains("apiCode[00016]") && log.msg.contains("\"inform_type\":2")));
    }

    @Test
    public void newPostSignedOutSendsToSignIn() {
        // Robolectric gives each test a fresh application, so no account is stored when this
        // editor starts.
        ForumNewPostActivity post = Robolectric.buildActivity(ForumNewPostActivity.class).setup().get();
        assertTrue(post.isFinishing());
        // The sign-in screen is started through the application, so the application's shadow holds
        // the intent.
        assertEquals(com.brilemex.child.activity.reg.SignActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFromTheForumFindsPostsUnlessOpenedForMedia() {
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_input)).setText("入园");
        search.findViewById(R.id.header_common_right_btn).performClick();
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(CommonCardListActivity.class.getName(), found.getComponent().getClassName());
        // Without the media extra, the search opens the card list with module_code 45.
        assertEquals(45, found.getIntExtra("module_code", 0));

        ForumSearchActivity media = Robolectric.buildActivity(ForumSearchActivity.class,
                new Intent(app, ForumSearchActivity.class).putExtra("is_search_medaia", true)).setup().get();
        ((EditText) media.findViewById(R.id.et_search_input)).setText("儿歌");
        media.findViewById(R.id.header_common_right_btn).performClick();
        assertEquals(com.brilemex.child.activity.SearchMediaActivity.class.getName(),
                shadowOf(media).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threadShowsItsPictureAndAQuotedReply() throws Exception {
        signIn(app, "teacher_wang", "654321");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "1").putExtra("fid", "11")).setup().get();
        // Two data rows are needed: the opening post and a reply to quote.
        ListView list = awaitRows(detail, R.id.list_forum_detail, 2);
        int first = list.getHeaderViewsCount();
        ViewGroup message = (ViewGroup) list.getAdapter().getView(first, null, list).findViewById(R.id.tv_forum_detail_message);
        boolean picture = false;
        for (int i = 0; i < message.getChildCount(); i++) {
            // The picture shows as an ImageView among the message's children; |= keeps any earlier
            // hit.
            picture |= message.getChildAt(i) instanceof android.widget.ImageView;
        }
        assertTrue("the thread's picture shows", picture);

        // The reply button on the second post starts a reply that quotes it.
        list.getAdapter().getView(first + 1, null, list).findViewById(R.id.btn_forum_detail_reply).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        ForumReplyActivity reply = Robolectric.buildActivity(ForumReplyActivity.class, next.intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_reply_message)).setText("同意楼上，南瓜粥很好做");
        reply.findViewById(R.id.header_common_right_btn).performClick();
        await("the reply is sent", reply::isFinishing);

        shadowOf(detail).receiveResult(next.intent, android.app.Activity.RESULT_OK, new Intent());
        ListView again = ((PullToRefreshListView) detail.findViewById(R.id.list_forum_detail)).getRefreshableView();
        await("the thread shows the reply", () -> rowTexts(again).contains("同意楼上，南瓜粥很好做"));
        // The quote renders as the quoted text on its own line after the prefix, and the raw quote
        // tag must not show.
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
        // Clearing the toasts makes the next await wait for the article's own toast, not the
        // thread's.
        org.robolectric.shadows.ShadowToast.reset();
        com.brilemex.child.activity.discover.HotDetailActivity article = Robolectric.buildActivity(com.brilemex.child.activity.discover.HotDetailActivity.class,
                new Intent(app, com.brilemex.child.activity.discover.HotDetailActivity.class).putExtra("tid", "2")).setup().get();
        // onBtnUp is called with a null view to like the article.
        article.onBtnUp(null);
        await("the article is liked", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        CommonCardListActivity likes = Robolectric.buildActivity(CommonCardListActivity.class,
                new Intent(app, CommonCardListActivity.class).putExtra("module_code", 47)).setup().get();
        // Both likes must be listed, so the list needs two data rows.
        ListView list = awaitRows(likes, R.id.list_common_card_list, 2);
        assertTrue(rowTexts(list), rowTexts(list).contains("每天睡前读一本绘本") && rowTexts(list).contains("如何培养孩子的阅读习惯"));
        // each row opens itself: the article in the article screen, the thread in the thread's (both tid 2)
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.performClick();
            Intent opened = shadowOf(likes).getNextStartedActivity();
            // A row is sent to the article screen only if it holds the article's subject; the
            // row's texts are the failure message.
            assertEquals(rowTextsOf(row), (rowTextsOf(row).contains("如何培养孩子的阅读习惯") ? com.brilemex.child.activity.discover.HotDetailActivity.class
                    : ForumDetailActivity.class).getName(), opened.getComponent().getClassName());
            assertEquals("2", opened.getStringExtra("tid"));
        }
    }

    @Test
    public void favouriteIsKept() throws Exception {
        signIn(app, "lily", "123456");
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(app, ForumDetailActivity.class).putExtra("tid", "4").putExtra("fid", "22")).setup().get();
        awaitRows(detail, R.id.list_forum_detail, 1);
        // The favourite button's toast is taken as the sign the save finished.
        detail.findViewById(R.id.tv_forum_detail_btn_fav).performClick();
        await("the favourite is saved", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        CommonCardListActivity favs = Robolectric.buildActivity(CommonCardListActivity.class,
                new Intent(app, CommonCardListActivity.class).putExtra("module_code", 48)).setup().get();
        ListView list = awaitRows(favs, R.id.list_common_card_list, 1);
        assertTrue(rowTexts(list).contains("请问王老师"));

        // a long press's 删除 takes it off the list, which reloads from page 1
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // The long press shows a popup window; its delete entry removes the favourite.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_long_click_pop_del).performClick();
        await("the list reloads without it", () -> !rowTexts(list).contains("请问王老师"));
    }

    @Test
    public void aPostsOwnTextStaysAfterItsEditNoticeAndMarkup() {
        ThreadData edited = new ThreadData();
        edited.setMessage("本帖最后由 lily 于 2015-03-07 12:00 编辑\n今天去公园，编辑了照片");
        // reSetData rewrites the message in place; the edit notice line is dropped and only the
        // post's own text stays.
        NewPostListAdapter.reSetData(edited);
        assertEquals("今天去公园，编辑了照片", edited.getMessage());

        ThreadData tagged = new ThreadData();
        tagged.setMessage("a[b]1[/b]中间[c]2[/c]z");
        // Each tag pair is removed together with the text between the tags: a[b]1[/b]中间[c]2[/c]z
        // becomes a中间z.
        NewPostListAdapter.reSetData(tagged);
        assertEquals("a中间z", tagged.getMessage());
    }

    @Test
    public void topicListsItsThreads() throws Exception {
        SubHuatiActivity topic = Robolectric.buildActivity(SubHuatiActivity.class,
                new Intent(app, SubHuatiActivity.class).putExtra("hid", "1").putExtra("subject", "#亲子阅读#")).setup().get();
        // The topic screen's own list must show the topic's threads.
        ListView list = awaitRows(topic, R.id.list_subhuati, 1);
        assertTrue(rowTexts(list), rowTexts(list).contains("坚持睡前读绘本"));
    }
}
