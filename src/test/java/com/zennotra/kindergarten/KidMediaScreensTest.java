/*
 * Exercises the kindergarten media screens under Robolectric: media type and link tab lists, the
 * forum-and-course pager, gold anchors and their albums, the learn record, recent plays, and the
 * player's next and previous moves. Adapters fill after setup, so awaitRows runs main-looper work
 * in 100 ms steps and sleeps briefly until enough rows arrive; other waits use
 * ForumScreensTest.await or ShopScreensTest.waitFor. The learn record and recent play tests seed
 * the per-user database through MyDatabaseDao before building the screen that reads it.
 * playSeriesRow starts the player screen and its service, keeping the service controller in
 * playing, which each player test destroys at its end.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.brilemex.child.activity.LearnRecordActivity;
import com.brilemex.child.activity.forum.ForumScreensTest;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity2.ShopScreensTest;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayRecordByTypeIdActivity;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.MusicPlayerService;
import com.brilemex.child.mediaplayer.RecentPlayActivity;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The kindergarten media screens against the stand-in server: a media type's list, the gold
 * anchors and one anchor's albums, the learn record, the recent plays.
 */
@RunWith(RobolectricTestRunner.class)
public class KidMediaScreensTest {

    /**
     * Application used for intents, the database helper and the MediaApplication player instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits (at most 10 s) until the list holds the given number of rows besides header and footer. */
    public static ListView awaitRows(ListView list, int rows) throws InterruptedException {
        // The deadline is wall-clock time, 10 000 ms from the call, however far the looper clock
        // gets moved meanwhile.
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            // Runs main-looper tasks due within the next 100 ms and moves the looper clock
            // forward, so delayed posts run as well.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Headers and footers are left out, and the count may exceed the target: 4 adapter
            // items with 1 header and 1 footer count 2, which passes for rows 2.
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            // The real sleep gives work off the main thread time to post its results.
            Thread.sleep(20);
        }
        // Thrown once 10 s pass without enough rows, which fails the calling test.
        throw new AssertionError("the list got no " + rows + " rows");
    }

    @Test
    public void mediaTypeListsItsMedia() throws Exception {
        // The type id and title go in as string extras, and the list must fill from them.
        Intent intent = new Intent(app, MediaTypeActivity.class)
                .putExtra("school_media_type_id", "11").putExtra("school_media_type_title", "儿歌");
        Activity activity = Robolectric.buildActivity(MediaTypeActivity.class, intent).setup().get();

        ListView list = awaitRows(((PullToRefreshListView) activity.findViewById(R.id.media_list_lv)).getRefreshableView(), 2);
        // Adapter positions include headers, so the header count is the position of the first
        // media row.
        ResultSchoolMediaInfo.Data first = (ResultSchoolMediaInfo.Data) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("小兔子乖乖", first.getName());
        // Exactly two media rows are required, while awaitRows only ensured at least two.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void linkTabsListTheirTypesMedia() throws Exception {
        // Here the type ids extra is an int, unlike the string extras of the media type screen.
        Intent intent = new Intent(app, LinkListTabActivity.class).putExtra("school_links_type_ids", 1).putExtra("title", "儿歌");
        FragmentActivity activity = Robolectric.buildActivity(LinkListTabActivity.class, intent).setup().get();
        long until = System.currentTimeMillis() + 10000;
        // Polls like awaitRows until a fragment exists but ends silently at the deadline, after
        // which get(0) throws on an empty list.
        while (activity.getSupportFragmentManager().getFragments().isEmpty() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // the one tab, 英文儿歌
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        // The tab's list lives in the fragment's view under the same id as on the media type
        // screen.
        ListView list = awaitRows(((PullToRefreshListView) tab.getView().findViewById(R.id.media_list_lv)).getRefreshableView(), 2);
        assertEquals("小兔子乖乖", ((ResultSchoolMediaInfo.Data) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
    }

    @Test
    public void linkTabStripShowsEachSubTypeAndItsTabMovesThePager() throws Exception {
        Intent intent = new Intent(app, LinkListTabActivity.class).putExtra("school_links_type_ids", 42).putExtra("title", "学习资源");
        FragmentActivity activity = Robolectric.buildActivity(LinkListTabActivity.class, intent).setup().get();
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.tabLayoutTabs);
        // The strip fills after setup, so its tabs are awaited before they are counted.
        ForumScreensTest.await("the strip's tabs", () -> strip.getChildCount() > 0);
        assertEquals(2, strip.getChildCount());
        assertEquals("英文儿歌精选", ((TextView) strip.getChildAt(0).findViewById(R.id.tvTabContent)).getText().toString());
        assertEquals("睡前故事精选", ((TextView) strip.getChildAt(1).findViewById(R.id.tvTabContent)).getText().toString());
        // The pager position is checked right after the click with no looper run, so the tab must
        // move the pager synchronously.
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void forumAndCourseShowsItsCoursesAndItsBoardsThreads() throws Exception {
        Activity activity = Robolectric.buildActivity(ForumAndCourseActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The pager's first child holds the course list and its second the board's threads. Each
        // is awaited on its own: two courses, then one thread.
        ListView courses = awaitRows(((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.media_list_lv)).getRefreshableView(), 2);
        assertEquals("认识颜色", ((ResultSchoolMediaInfo.Data) courses.getAdapter().getItem(courses.getHeaderViewsCount())).getName());
        ListView threads = awaitRows(((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.list_subforum)).getRefreshableView(), 1);
        assertEquals("在家怎么陪孩子认颜色", ((ThreadData) threads.getAdapter().getItem(threads.getHeaderViewsCount())).getSubject());
    }

    @Test
    public void goldAnchorListOpensAnAnchorWithItsAlbums() throws Exception {
        Activity list = Robolectric.buildActivity(GoldAnchorListActiviy.class).setup().get();
        ListView anchors = awaitRows(((PullToRefreshListView) list.findViewById(R.id.gold_anchor_list_listview)).getRefreshableView(), 2);
        assertEquals("故事姐姐", ((ResultGoldAnchorInfo.GoldAnchorInfo) anchors.getAdapter().getItem(anchors.getHeaderViewsCount())).getAnchor_name());

        // A null view is passed along with the first anchor's position, and the click must start
        // the anchor screen.
        anchors.performItemClick(null, anchors.getHeaderViewsCount(), 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GoldAnchorInfoActivity.class.getName(), next.getComponent().getClassName());

        Activity anchor = Robolectric.buildActivity(GoldAnchorInfoActivity.class, next).setup().get();
        ListView albums = awaitRows(((PullToRefreshListView) anchor.findViewById(R.id.gold_anchor_album_listview)).getRefreshableView(), 2);
        assertEquals("经典儿歌", ((ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo) albums.getAdapter().getItem(albums.getHeaderViewsCount())).getCollection_name());
        // Exactly two albums are required, tighter than the wait above.
        assertEquals(2, albums.getAdapter().getCount() - albums.getHeaderViewsCount() - albums.getFooterViewsCount());
    }

    @Test
    public void learnRecordShowsTodaysPlayTime() {
        // a day's play time of songs (parent type 1), as the player keeps it
        ContentValues values = new ContentValues();
        // Only parent type 1 is seeded, so the story line must show its empty text.
        values.put("parent_type_id", 1);
        // A play_time of 90 appears as 2 minutes in the expected text.
        values.put("play_time", 90);
        // Dated today through Utilities.formatTimeStampUtilDay, the same helper the other learn
        // record test uses for its day.
        values.put("date", Utilities.formatTimeStampUtilDay(new Date()));
        new MyDatabaseDao(app).insert(DBConstants.DB_USER_SEPERATE, DBConstants.LEARN_RECORD_TABLE_NAME, values);

        // Built after the insert, so the screen reads the seeded row when it opens.
        Activity activity = Robolectric.buildActivity(LearnRecordActivity.class).setup().get();
        assertEquals("听了2分钟儿歌", ((TextView) activity.findViewById(R.id.learn_record_song_time_tv)).getText().toString());
        assertEquals("暂无听故事记录", ((TextView) activity.findViewById(R.id.learn_record_story_time_tv)).getText().toString());
    }

    @Test
    public void learnRecordShowsTheLastDayOfThisMonthLastYear() throws Exception {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // The year moves back before the day is set, so a February takes 28 or 29 as its last day
        // according to the year reached.
        day.add(java.util.Calendar.YEAR, -1);
        day.set(java.util.Calendar.DAY_OF_MONTH, day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        ContentValues values = new ContentValues();
        values.put("parent_type_id", 1);
        values.put("play_time", 90);
        values.put("date", Utilities.formatTimeStampUtilDay(day.getTime()));
        new MyDatabaseDao(app).insert(DBConstants.DB_USER_SEPERATE, DBConstants.LEARN_RECORD_TABLE_NAME, values);

        Activity activity = Robolectric.buildActivity(LearnRecordActivity.class).setup().get();
        // Twelve presses of the previous arrow walk the calendar back one year to the seeded
        // month.
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.calendar_previous_iv).performClick();
        }
        com.brilemex.child.widget.CalendarView calendar = (com.brilemex.child.widget.CalendarView) activity.findViewById(R.id.calendar_view);
        // The calendar is drawn once onto a bitmap of its own size before its private geometry
        // fields are read.
        calendar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // the month's last day is the cell before the next month's first
        int cell = (int) ReflectionHelpers.getField(calendar, "mCurEndIndex") - 1;
        Object surface = ReflectionHelpers.getField(calendar, "mSurface");
        // x is the centre of the cell's column: for cell 33, column 33 % 7 = 5, so x is 5.5 cell
        // widths.
        float x = ((float) ReflectionHelpers.getField(surface, "cellWidth")) * (cell % 7 + 0.5f);
        // y skips the month title and weekday rows, then reaches the centre of the cell's row:
        // cell 33 is row 4, so 4.5 cell heights below them.
        float y = (float) ReflectionHelpers.getField(surface, "monthHeight") + (float) ReflectionHelpers.getField(surface, "weekHeight")
                + ((float) ReflectionHelpers.getField(surface, "cellHeight")) * (cell / 7 + 0.5f);
        // A down and an up at the same point make one tap on that day's cell.
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // After the tap, the song line again shows the seeded 90 as 2 minutes.
        assertEquals("听了2分钟儿歌", ((TextView) activity.findViewById(R.id.learn_record_song_time_tv)).getText().toString());
    }

    @Test
    public void recentPlaysListWhatWasPlayed() {
        // one audio and one video played, kept in play_record as the player keeps them
        MyDatabaseDao dao = new MyDatabaseDao(app);
        // Each entry holds a media id, a name and an is_audio flag; only the first is audio.
        String[][] played = {{"1", "小兔子乖乖", "1"}, {"4", "水从哪里来", "0"}};
        for (String[] media : played) {
            ContentValues values = new ContentValues();
            values.put("media_id", media[0]);
            values.put("media_name", media[1]);
            values.put("path", "http://127.0.0.1/media/" + media[0]);
            values.put("thumb_img", "");
            values.put("is_audio", media[2]);
            values.put("play_position", 0);
            // last_play_time is stored in seconds, the milliseconds divided by 1000.
            values.put("last_play_time", System.currentTimeMillis() / 1000);
            values.put("type_id", 11);
            values.put("seconds", 95);
            values.put("is_favorite", 0);
            values.put("parent_type_id", 1);
            values.put("is_from_media_show", 0);
            dao.insert(DBConstants.DB_USER_SEPERATE, "play_record", values);
        }

        FragmentActivity activity = Robolectric.buildActivity(RecentPlayActivity.class).setup().get();
        // The looper run lets the tabs' fragments attach before the manager is scanned.
        ShadowLooper.idleMainLooper();
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            // Only the visible tab is checked, and it must list the audio entry alone, a count of
            // 1 out of the 2 seeded.
            if (!tab.isHidden()) {
                // the first tab: what was listened to
                ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.fragment_recent_play_listview)).getRefreshableView();
                assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
                assertEquals("小兔子乖乖", ((ResultSchoolMediaInfo.Data) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
            }
        }
        // The bottom bar must name the audio entry.
        assertEquals("小兔子乖乖", ((TextView) activity.findViewById(R.id.recent_play_bottom_name_tv)).getText().toString());
    }

    /** Waits until the player screen shows the named item and the service plays it. */
    private static void awaitPlaying(MediaPlayerActivity player, String name) throws Exception {
        TextView shown = (TextView) player.findViewById(R.id.media_player_name_tv);
        // Both must hold: the player screen shows the name, and the shared player reports that it
        // is playing.
        ShopScreensTest.waitFor(() -> name.equals(shown.getText().toString())
                && MediaApplication.getInstance(RuntimeEnvironment.getApplication()).isPlayerPlaying());
    }

    /** The player's service, once playSeriesRow starts it. */
    private ServiceController<MusicPlayerService> playing;

    /** Opens series 1, taps its row (0 or 1) with songs of 95 s, and starts the player screen and its service. */
    private MediaPlayerActivity playSeriesRow(int row) throws Exception {
        // Only the series id is set on the item given to the detail screen.
        ResultSchoolMediaInfo.Data series = new ResultSchoolMediaInfo.Data();
        series.setSeries_id(1);
        Intent intent = new Intent(app, MediaSeriesDetailActivity.class).putExtra("item", series);
        MediaSeriesDetailActivity detail = Robolectric.buildActivity(MediaSeriesDetailActivity.class, intent).setup().get();
        // At least two rows must load, since rows 0 and 1 are the ones tapped.
        ListView list = awaitRows(((PullToRefreshListView) detail.findViewById(R.id.curriculum_list_listview)).getRefreshableView(), 2);
        // Every source the shadow player opens gets a 95 000 ms duration and no preparation delay.
        // It is set before the tap, so the first song is prepared with it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        // The position adds the header count to the row, and the row itself is passed as the id.
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        // The tap must have started the player screen, which is built from that intent.
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The service is built from the app's next started service intent and given one start
        // command with startId 1. The controller is kept so the test can destroy it.
        playing = Robolectric.buildService(MusicPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return player;
    }

    @Test
    public void sequentialPlayGoesOnAndTheLearnRecordKeepsTheSongs() throws Exception {
        MediaPlayerActivity player = playSeriesRow(0);
        awaitPlaying(player, "小兔子乖乖");

        // played to its end, the next song follows
        MediaApplication.getInstance(app).getPlayer().seekTo(94000);
        // Seeking to 94 000 ms leaves 1 s of the 95 s song, and 2 s of looper time runs past its
        // end so the next song can follow.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitPlaying(player, "两只老虎");
        // The play control is tapped and the looper run before the service is destroyed; the
        // records below are read only after that.
        player.findViewById(R.id.media_player_play_iv).performClick();
        ShadowLooper.idleMainLooper();
        playing.destroy();

        // both songs count as songs (parent type 1) in the learn record and the records by type
        Activity record = Robolectric.buildActivity(LearnRecordActivity.class).setup().get();
        // Any whole number of minutes passes, since the time played depends on the run.
        assertTrue(((TextView) record.findViewById(R.id.learn_record_song_time_tv)).getText().toString().matches("听了\\d+分钟儿歌"));
        Intent byType = new Intent(app, MediaPlayRecordByTypeIdActivity.class).putExtra("school_links_type_ids", 1);
        Activity songs = Robolectric.buildActivity(MediaPlayRecordByTypeIdActivity.class, byType).setup().get();
        ListView records = ((PullToRefreshListView) songs.findViewById(R.id.media_play_record_by_type_id_listview)).getRefreshableView();
        // Two records are expected under type 1, one per song played, and the list is read right
        // after setup without waiting.
        assertEquals(2, records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount());
    }

    @Test
    public void previousGoesBackOnTheFirstPress() throws Exception {
        // Starting on row 1 leaves a previous row to go back to.
        MediaPlayerActivity player = playSeriesRow(1);
        awaitPlaying(player, "两只老虎");

        // A single press must be enough to reach the row-0 song.
        player.findViewById(R.id.media_player_previous_iv).performClick();
        awaitPlaying(player, "小兔子乖乖");
        playing.destroy();
    }
}
