/*
 * Two sources of downloads are set up here. One is a FINISHED DownloadTask written straight
 * through DownloadDBHelper next to an empty file in the cache dir. The other is two
 * DownLoadService runs that the test polls until both files and two database rows exist.
 * MineDownloadActivity is then built and its audio list is counted with header and footer views
 * subtracted. The second test also checks the count on MediaManagerActivity, follows a row tap
 * into MediaPlayerActivity and MusicPlayerService, and drives the edit, tick, delete and confirm
 * steps. The last test leaves a non-empty folder in the audio dir so that the manager's delete
 * fails.
 */
package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity2.ShopScreensTest;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadState;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.audio.DownLoadService;
import com.zennotra.kindergarten.audio.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import org.apache.android.media.MD5;

/**
 * A finished download recorded through DownloadDBHelper is listed by the download screen's audio
 * tab while its file is on disk; what DownLoadService downloads is listed, counted, played from
 * disk and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MineDownloadActivityTest {

    @Test
    public void listsARecordedDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        // createNewFile returns false when the file already exists, so a song.mp3 left in the
        // cache dir by an earlier run fails this assertion before any record is written.
        assertTrue(new File(dir, "song.mp3").createNewFile());
        DownloadTask task = new DownloadTask();
        task.setDownloadUrl("http://127.0.0.1/song.mp3");
        task.setFileDir(dir.getAbsolutePath());
        task.setFileName("song.mp3");
        task.setShowName("小星星");
        task.setFileType(1);
        task.setDownloadState(DownloadState.FINISHED);
        // A non-positive return from addDownloadInfo is taken to mean that the record was not
        // stored, and the test stops here.
        assertTrue(DownloadDBHelper.addDownloadInfo(context, task) > 0);

        MineDownloadActivity activity = Robolectric.buildActivity(MineDownloadActivity.class).setup().get();
        // Work that the activity posts during setup only runs when the main looper is idled, so
        // the adapter is read after that work has filled it.
        ShadowLooper.idleMainLooper();

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.fragment_collection_audio_listview))
                .getRefreshableView();
        // The list inside PullToRefreshListView carries header and footer views in its adapter
        // count; for example, a count of 3 with one header and one footer leaves 1 data row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Data rows start after the headers, so the first record sits at index
        // getHeaderViewsCount(), not 0.
        Object row = list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("小星星", ((DownloadTask) row).getShowName());
    }

    /**
     * Counts data rows only, with the same subtraction as above; for example, 4 adapter items
     * minus 1 header minus 1 footer gives 2.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void downloadServiceItemsAreListedCountedPlayedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each pair is a media id and its name; the id also forms the download path, for example
        // "/media/2.mp3".
        String[][] songs = {{"1", "小兔子乖乖"}, {"2", "两只老虎"}};
        File[] files = new File[songs.length];
        for (int i = 0; i < songs.length; i++) {
            ResultSchoolMediaInfo.Data media = new ResultSchoolMediaInfo.Data();
            media.setMedia_id(Integer.parseInt(songs[i][0]));
            media.setName(songs[i][1]);
            media.setIs_audio(1);
            // The host comes from the childedu.host system property, so this test depends on that
            // property naming a server that serves /media/<id>.mp3.
            media.setPath(System.getProperty("childedu.host") + "/media/" + songs[i][0] + ".mp3");
            Intent intent = new Intent(context, DownLoadService.class).putExtra("mediaData", media)
                    .putExtra("is_from_kindergarten", false);
            // Each start gets its own start id, 1 and then 2, as two separate start commands
            // would.
            Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, i + 1);
            // This is the path where the service is expected to save the download: the audio dir
            // plus the MD5 of the media URL. The test waits on it and later checks that it is
            // deleted.
            files[i] = new File(Utils.DOWNLOAD_AUDIO_DIR, MD5.getMD5(media.getPath()));
        }
        // The downloads finish off the main thread, so the test polls until both files exist and
        // exactly two tasks are stored; getAllDownloadTask is checked for null before size() is
        // called on it.
        ShopScreensTest.waitFor(() -> files[0].isFile() && files[1].isFile()
                && DownloadDBHelper.getAllDownloadTask(context) != null && DownloadDBHelper.getAllDownloadTask(context).size() == 2);

        // the media manager counts both files
        Activity manager = Robolectric.buildActivity(MediaManagerActivity.class).setup().get();
        // startsWith allows more text to follow the count in the tip.
        assertTrue(((TextView) manager.findViewById(R.id.audio_management_tip_tv)).getText().toString().startsWith("已下载的音频数为：2 个"));

        // The activity is built only after both downloads are recorded, so its first load already
        // sees two rows.
        MineDownloadActivity activity = Robolectric.buildActivity(MineDownloadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.fragment_collection_audio_listview))
                .getRefreshableView();
        assertEquals(2, rows(list));
        // The assertion relies on the list putting the first download, media id 1, at the top.
        assertEquals("小兔子乖乖", ((DownloadTask) list.getAdapter().getItem(list.getHeaderViewsCount())).getShowName());

        // the player plays the first from its downloaded file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        // The provider set just above gives every data source a length of 95 000 ms, so the shadow
        // player can prepare the local file. The click goes to the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The click only records an Intent, so the test builds the player screen from it and then
        // the service that the screen started.
        Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ServiceController<MusicPlayerService> playing = Robolectric.buildService(MusicPlayerService.class,
                shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);
        // Playback begins asynchronously once the service has prepared the source.
        ShopScreensTest.waitFor(() -> MediaApplication.getInstance(context).isPlayerPlaying());
        // Matching the data source to the local file's path shows that the row plays from disk and
        // not from its URL.
        assertEquals(DataSource.toDataSource(files[0].getAbsolutePath()),
                shadowOf(MediaApplication.getInstance(context).getPlayer()).getDataSource());
        // The service is destroyed so that it does not keep playing through the edit and delete
        // steps.
        playing.destroy();

        // edit, tick the first and delete it: its file and its row go
        activity.findViewById(R.id.header_common_right_btn).performClick();
        // A row view is made on the spot through getView, so the tick has to reach the adapter's
        // selection state and not only this throwaway view.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.mine_collection_checkbox).performClick();
        activity.findViewById(R.id.mine_collection_delete_audio_tv).performClick();
        // The delete goes through a confirmation dialog, and its positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_button_p).performClick();
        assertEquals(1, rows(list));
        // Only the ticked item's file is removed; the second download stays on disk.
        assertTrue(!files[0].exists() && files[1].exists());
        assertEquals(1, DownloadDBHelper.getAllDownloadTask(context).size());
    }

    @Test
    public void mediaManagerToastsAFailedDelete() throws Exception {
        // a folder that holds a file can't be deleted
        File folder = new File(Utils.DOWNLOAD_AUDIO_DIR, "kept");
        File inside = new File(folder, "a.mp3");
        // mkdirs returns false if the folder is already there, so a leftover from a run that never
        // reached the finally block fails here.
        assertTrue(folder.mkdirs() && inside.createNewFile());
        try {
            Activity manager = Robolectric.buildActivity(MediaManagerActivity.class).setup().get();
            // The delete action must try to remove the whole folder, which still holds a.mp3, so
            // the delete fails.
            manager.findViewById(R.id.audio_management_delete_tv).performClick();
            assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // The file is deleted before the folder because File.delete does not remove a
            // non-empty directory. Cleaning up keeps the audio dir empty for the other tests.
            assertTrue(inside.delete() && folder.delete());
        }
    }
}
