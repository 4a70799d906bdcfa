package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadState;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * A finished download recorded through DownloadDBHelper is listed by the download screen's audio
 * tab while its file is on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class MineDownloadActivityTest {

    @Test
    public void listsARecordedDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        assertTrue(new File(dir, "song.mp3").createNewFile());
        DownloadTask task = new DownloadTask();
        task.setDownloadUrl("http://127.0.0.1/song.mp3");
        task.setFileDir(dir.getAbsolutePath());
        task.setFileName("song.mp3");
        task.setShowName("小星星");
        task.setFileType(1);
        task.setDownloadState(DownloadState.FINISHED);
        assertTrue(DownloadDBHelper.addDownloadInfo(context, task) > 0);

        MineDownloadActivity activity = Robolectric.buildActivity(MineDownloadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.fragment_collection_audio_listview))
                .getRefreshableView();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        Object row = list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("小星星", ((DownloadTask) row).getShowName());
    }
}
