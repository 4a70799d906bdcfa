/*
 * Tests the video show screens against the server named by the app's settings. It covers listing
 * the videos and playing one, uploading a recorded clip and seeing it arrive in the list, and the
 * share sheet's answer when sharing does not happen. contents turns the list's data rows into
 * their content strings. Tests use it to find a video's row by text instead of by a fixed
 * position. Waiting goes through ShopScreensTest.waitFor, and each follow-on screen is built from
 * the intent the previous one started.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brilemex.child.activity.alert.AlertSharePostActivity;
import com.brilemex.child.activity2.ShopScreensTest;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The video show against the stand-in server: its videos and playing one, posting a recorded
 * video, and the share-post sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> contents(ListView list) {
        List<String> all = new ArrayList<>();
        // Walks only data rows, from the first after the headers up to the footers. With no data
        // rows, it returns an empty list.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            all.add(((ResultVideoShowMsg.VideoShowMsg) list.getAdapter().getItem(i)).getContent());
        }
        return all;
    }

    @Test
    public void showListHasTheServersVideosAndOnePlays() throws Exception {
        VideoShowActivity show = Robolectric.buildActivity(VideoShowActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) show.findViewById(R.id.video_show_listview)).getRefreshableView();
        // Waits for one known video to confirm the load. It then looks up another by its text,
        // because the order of rows is not fixed here.
        ShopScreensTest.waitFor(() -> contents(list).contains("小朋友们的早操"));
        int row = list.getHeaderViewsCount() + contents(list).indexOf("莉莉唱歌");

        // Only the video area of the row opens the player, so the click goes to that view, not the
        // whole row.
        list.getAdapter().getView(row, null, list).findViewById(R.id.item_video_show_video_rl).performClick();
        Intent play = shadowOf(show).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        ResultSchoolShareMsg.SchoolShareMessage item = (ResultSchoolShareMsg.SchoolShareMessage) play.getSerializableExtra("item");
        // The player gets the item as a SchoolShareMessage, not as the list's VideoShowMsg.
        assertEquals("2", item.getMsg_id());

        // Registers a 5000 ms duration for exactly this video link, so the shadow player has media
        // info for the source it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getVideo_link()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        View thumb = player.get().findViewById(R.id.video_play_thumb_iv);
        // The thumbnail hides once playback starts, so GONE shows the video is playing.
        ShopScreensTest.waitFor(() -> thumb.getVisibility() == View.GONE);
        // Destroying the activity releases its player before the test ends.
        player.destroy();
    }

    @Test
    public void uploadedVideoShowsInTheShowList() throws Exception {
        // Signs in first, so the header's right button leads to recording.
        ShopScreensTest.signIn(app, "lily", "123456");
        VideoShowActivity show = Robolectric.buildActivity(VideoShowActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) show.findViewById(R.id.video_show_listview)).getRefreshableView();
        ShopScreensTest.waitFor(() -> contents(list).size() >= 2);
        show.findViewById(R.id.header_common_right_btn).performClick();
        Intent record = shadowOf(show).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());

        // what the recorder hands on: the clip and its thumbnail
        File video = new File(app.getFilesDir(), "video.mp4");
        File thumb = new File(app.getFilesDir(), "thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The intent carries the clip path in "item", the thumbnail path in "item_1", a time of 3
        // and video_show_flag 1.
        Intent intent = new Intent(app, VideoUploadActivity.class).putExtra("item", video.getPath())
                .putExtra("item_1", thumb.getPath()).putExtra("time", 3).putExtra("video_show_flag", 1);
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, intent).setup().get();
        ((EditText) upload.findViewById(R.id.video_upload_content_et)).setText("莉莉的第一支舞");
        upload.findViewById(R.id.header_common_right_btn).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity below still returns it.
        ShopScreensTest.waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent share = shadowOf(upload).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());

        // Hands the recorder's intent back to the show list with RESULT_OK. That makes the list
        // reload, and the new upload is expected first.
        shadowOf(show).receiveResult(record, Activity.RESULT_OK, null);
        ShopScreensTest.waitFor(() -> "莉莉的第一支舞".equals(contents(list).get(0)));
    }

    @Test
    public void sharePostSheetAnswersNotShared() {
        Intent intent = new Intent(app, AlertSharePostActivity.class).putExtra("ShareTitle", "视频").putExtra("ShareUrl", "http://127.0.0.1/");
        AlertSharePostActivity sheet = Robolectric.buildActivity(AlertSharePostActivity.class, intent).setup().get();
        ((GridView) sheet.findViewById(R.id.gv_alert_share)).performItemClick(null, 0, 0);
        // The sheet answers with the failure toast when nothing was shared.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
