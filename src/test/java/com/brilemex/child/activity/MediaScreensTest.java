/*
 * Tests the media screens from listing to playback. It goes from a type's series to a series'
 * lessons, into the player and its background service, then covers searching, the notification,
 * the sleep-mode limit, refusal of VIP items, daily reads and hot articles. Screens are built from
 * the intents their predecessors started. Because Robolectric does not run started services by
 * itself, the test builds MusicPlayerService from the started service intent. The resulting
 * controller is kept in playing so @After destroys it. State is shared through statics that
 * outlive a test: MusicPlayerService.mStatus, the MediaApplication instance and its sleep-mode
 * data. That is why the teardown resets them.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.setting.SleepModeSettingActivity;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.MusicNotification;
import com.brilemex.child.mediaplayer.MusicPlayerService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The media screens against the stand-in server: a type's series, a series' lessons and playing
 * one, the day's reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Robolectric's application for this test, used to build intents, read the started service and
     * read the MediaApplication instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits (at most 10 s) until the list holds the given number of rows besides header and footer. */
    private static ListView awaitRows(android.app.Activity activity, int listId, int rows) throws InterruptedException {
        ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // Wall-clock deadline of 20000 ms.
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            // also runs the screens' delayed first loads
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // At least this many data rows is enough; more rows also pass.
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            Thread.sleep(20);
        }
        // The only way out without the rows; the message names the expected count.
        throw new AssertionError("the list got no " + rows + " rows");
    }

    @Test
    public void seriesListShowsTheTypesSeriesAndOpensOne() throws Exception {
        ResultSchoolLinksType.Data type = new ResultSchoolLinksType.Data();
        // Only the type id is set, since that is all the series list needs to query.
        type.setType_id(11);
        Intent intent = new Intent(app, MediaAllSeriesActivity.class).putExtra("item", type);
        MediaAllSeriesActivity activity = Robolectric.buildActivity(MediaAllSeriesActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.media_all_series_listview, 2);
        ResultSchoolMediaInfo.Data first = (ResultSchoolMediaInfo.Data) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("小兔子乖乖", first.getName());

        // A null view and id 0 are enough for the click handler. The position includes the header
        // offset, as adapter positions do.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaSeriesDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first series' id is handed on inside the Serializable "item" extra.
        assertEquals(1, ((ResultSchoolMediaInfo.Data) next.getSerializableExtra("item")).getSeries_id());
    }

    @Test
    public void seriesDetailListsItsMediaAndPlaysOne() throws Exception {
        ResultSchoolMediaInfo.Data series = new ResultSchoolMediaInfo.Data();
        series.setSeries_id(1);
        series.setSeries_name("小兔子乖乖");
        Intent intent = new Intent(app, MediaSeriesDetailActivity.class).putExtra("item", series);
        MediaSeriesDetailActivity activity = Robolectric.buildActivity(MediaSeriesDetailActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.curriculum_list_listview, 2);
        // header + 1 is the second lesson, so the player is expected to start at position 1.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("key_is_play_pos", -1));
        // The series screen filled the shared play list before starting the player. Index 1 is
        // 两只老虎, matching the position passed on.
        MediaApplication media = MediaApplication.getInstance(app);
        assertEquals(2, media.getMusics().size());
        assertEquals("两只老虎", media.getMedia(1).getName());

        // the player hands the request to the service
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        // The player only starts the service. The test reads that intent back and builds the
        // service from it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayerService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("key_is_play_new", false));
        assertEquals(1, service.getIntExtra("key_is_play_pos", -1));
        // Kept in the field so stopThePlayer destroys the service even when an assertion fails.
        playing = Robolectric.buildService(MusicPlayerService.class, service).create().startCommand(0, 1);
        awaitPlaying(player, "两只老虎");

        // With two items playing index 1, next wraps to index 0, 小兔子乖乖. Previous then wraps back
        // to index 1.
        player.findViewById(R.id.media_player_next_iv).performClick();
        awaitPlaying(player, "小兔子乖乖");
        player.findViewById(R.id.media_player_previous_iv).performClick();
        awaitPlaying(player, "两只老虎");
        ListView items = (ListView) player.findViewById(R.id.media_player_list_lv);
        // The player's own list plays its row 0 directly.
        items.performItemClick(null, 0, 0);
        awaitPlaying(player, "小兔子乖乖");
        SeekBar seek = (SeekBar) player.findViewById(R.id.media_player_seekbar);
        // setProgress alone does not seek. The check wants at least 47500 ms, half of the 95000 ms
        // duration set above.
        seek.setProgress(50);
        // The player seeks when tracking stops, so the test calls that listener by hand after
        // setting the progress.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(MediaApplication.getInstance(app).getPlayer().getCurrentPosition() >= 47500);
    }

    /**
     * Null until a test builds the service; shared between the play helpers and the teardown.
     */
    private ServiceController<MusicPlayerService> playing;

    @After
    public void stopThePlayer() {
        // Tests that never start the service leave this null.
        if (playing != null) {
            playing.destroy();
        }
        // The sleep-mode data is static, so a limit saved by one test would otherwise cut playback
        // short in the next.
        MediaApplication.resetAudioSleepModeData();
    }

    /** Searches media by the keyword and plays the first one found. */
    private MediaPlayerActivity playSearched(String keyword) throws Exception {
        Intent intent = new Intent(app, SearchMediaActivity.class).putExtra("keyword", keyword);
        SearchMediaActivity search = Robolectric.buildActivity(SearchMediaActivity.class, intent).setup().get();
        // Plays the first search hit, so the search has to return at least one row.
        ListView list = awaitRows(search, R.id.search_media_listview, 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // Builds the service from the intent the player started, in the same way as the series
        // test.
        playing = Robolectric.buildService(MusicPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The expected name comes from the clicked row itself, so the helper works for any
        // keyword.
        awaitPlaying(player, ((ResultSchoolMediaInfo.Data) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
        return player;
    }

    /** Waits (at most 10 s) until the service plays the named item and the player screen shows it. */
    private static void awaitPlaying(MediaPlayerActivity player, String name) throws InterruptedException {
        TextView shown = (TextView) player.findViewById(R.id.media_player_name_tv);
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // All three must hold together: the service's static status, the name shown on screen
            // and the application's own player state.
            if (MusicPlayerService.mStatus == MusicPlayerService.PLAYER_STATUS_PLAYING && name.equals(shown.getText().toString())
                    && MediaApplication.getInstance(RuntimeEnvironment.getApplication()).isPlayerPlaying()) {
                return;
            }
            Thread.sleep(20);
        }
        // The message reports what the screen showed instead, to help see which condition failed.
        throw new AssertionError(name + " is not playing; the player shows " + shown.getText());
    }

    @Test
    public void searchedAudioPlaysAndTheNotificationShowsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        MediaPlayerActivity player = playSearched("小兔");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under MusicNotification.NOTIFICATION_ID while it
        // plays.
        assertNotNull(shadowOf(nm).getNotification(MusicNotification.NOTIFICATION_ID));

        // The play button toggles, so the first click pauses. idleMainLooper with no time runs
        // only the tasks already due.
        player.findViewById(R.id.media_player_play_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MusicPlayerService.PLAYER_STATUS_PAUSE, MusicPlayerService.mStatus);
        player.findViewById(R.id.media_player_play_iv).performClick();
        awaitPlaying(player, "小兔子乖乖");
    }

    @Test
    public void aSleepModeTimeLimitStopsTheAudioWhenReached() throws Exception {
        // The track lasts 30 minutes, so only the 10-minute limit can stop it inside the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30 * 60000, 0));
        MediaPlayerActivity player = playSearched("小兔");
        SleepModeSettingActivity sleep = Robolectric.buildActivity(SleepModeSettingActivity.class).setup().get();
        sleep.findViewById(R.id.setting_sleep_10_minutes_rb).performClick();
        sleep.findViewById(R.id.sleep_mode_setting_save_btn).performClick();

        // Looper time, not real time: after 9 minutes the sound still plays, and the tenth minute
        // stops it.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(MediaApplication.getInstance(app).isPlayerPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(MediaApplication.getInstance(app).isPlayerPlaying());
        // played again, it is refused as at the count limit
        player.findViewById(R.id.media_player_play_iv).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal shows the count-limit toast instead of starting playback.
        assertEquals(app.getString(R.string.media_player_amount_due), ShadowToast.getTextOfLatestToast());
        assertFalse(MediaApplication.getInstance(app).isPlayerPlaying());
    }

    @Test
    public void nextAndThePlayListPlayNoVipItemForAMemberWhoIsNone() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        MediaPlayerActivity player = playSearched("小"); // 小兔子乖乖, then 三只小猪 (VIP)
        // The second hit, the VIP item, comes without a path for a member who is not VIP.
        assertNull(MediaApplication.getInstance(app).getMedia(1).getPath());

        player.findViewById(R.id.media_player_next_iv).performClick();
        // One second of looper time lets the refused next show its toast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.open_vip_to_watch_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(MediaApplication.getInstance(app).isPlayerPlaying());

        ListView items = (ListView) player.findViewById(R.id.media_player_list_lv);
        // Row 0 is playable, so playback resumes. Row 1 is refused again, making a second toast:
        // the first came from next, the second from the list.
        items.performItemClick(null, 0, 0);
        awaitPlaying(player, "小兔子乖乖");
        items.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(MediaApplication.getInstance(app).isPlayerPlaying());
    }

    @Test
    public void dailyReadShowsTheDaysMessages() throws Exception {
        // The title extra is only shown; the day's messages come from the server.
        Intent intent = new Intent(app, DailyReadActivity.class).putExtra("title", "每日读");
        DailyReadActivity activity = Robolectric.buildActivity(DailyReadActivity.class, intent).setup().get();

        ListView list = awaitRows(activity, R.id.daily_story_listview, 2);
        ResultDailyMsg.DailyContentMsg.ClassContentMsg newest =
                (ResultDailyMsg.DailyContentMsg.ClassContentMsg) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("月亮船", newest.getTitle());
    }

    @Test
    public void hotArticlesListTheServersPushesAndOpenOne() throws Exception {
        Intent intent = new Intent(app, HotArticleActivity.class).putExtra("title", "精华文章");
        HotArticleActivity activity = Robolectric.buildActivity(HotArticleActivity.class, intent).setup().get();
        ListView list = awaitRows(activity, R.id.hot_article_listview, 2);

        // the newest push comes last, with its two articles
        View newest = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        ViewGroup articles = (ViewGroup) newest.findViewById(R.id.item_hot_article_content_rl);
        assertEquals(2, articles.getChildCount());
        // The first article of that push is expected to open a web page at the server's
        // /daily/7.html address.
        articles.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/daily/7.html"));
    }
}
