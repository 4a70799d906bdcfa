/*
 * Covers the download tasks that DownloadDBHelper stores and the in-memory list that
 * DownloadManager keeps. A task is added, updated with progress and state, read back by URL and by
 * id, joined by a second task of type 2, and then removed. The manager keeps one entry per task
 * and reports a running task until that task's state becomes FINISHED.
 */
package com.brilemex.child.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a task with fixed file fields; only the URL and the file type vary, and the
     * assertions read type 1 as audio and type 2 as video.
     */
    private DownloadTask task(String url, int type) {
        DownloadTask task = new DownloadTask();
        task.setDownloadUrl(url);
        task.setFileDir("/sdcard/61learn/audio");
        task.setFileName("song.mp3");
        task.setTempName("song.mp3.tmp");
        task.setShowName("儿歌");
        task.setFileType(type);
        task.setMediaId(42);
        task.setTotalSize(2048);
        return task;
    }

    @Test
    public void keepsTasksAndTheirProgress() {
        DownloadTask task = task("http://127.0.0.1/a.mp3", 1);
        int id = DownloadDBHelper.addDownloadInfo(context, task);
        assertTrue(id > 0);
        // updateDownloadInfo finds the row by the task's id and returns it, so the id from
        // addDownloadInfo is copied onto the task first.
        task.setId(id);
        task.setFinishedSize(1024);
        task.setDownloadState(DownloadState.PAUSE);
        assertEquals(id, DownloadDBHelper.updateDownloadInfo(context, task));

        DownloadTask read = DownloadDBHelper.getDownloadInfoByURL(context, "http://127.0.0.1/a.mp3");
        assertEquals(id, read.getId());
        assertEquals("儿歌", read.getShowName());
        assertEquals(1024, read.getFinishedSize());
        assertEquals(DownloadState.PAUSE, read.getDownloadState());
        assertTrue(read.isAudioType());
        assertEquals(42, DownloadDBHelper.getDownloadInfo(context, id).getMediaId());

        DownloadDBHelper.addDownloadInfo(context, task("http://127.0.0.1/b.mp4", 2));
        List<DownloadTask> all = DownloadDBHelper.getAllDownloadTask(context);
        assertEquals(2, all.size());
        assertTrue(all.get(1).isVideoType());

        assertTrue(DownloadDBHelper.removeDownloadInfo(context, id));
        assertNull(DownloadDBHelper.getDownloadInfo(context, id));
        assertEquals(1, DownloadDBHelper.getAllDownloadTask(context).size());
    }

    @Test
    public void managerListsEachTaskOnceAndTellsWhetherOneRuns() {
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask task = task("http://127.0.0.1/c.mp3", 1);
        task.setId(3);
        manager.addTask(task);
        DownloadTask same = task("http://127.0.0.1/c.mp3", 1);
        same.setId(3);
        manager.addTask(same);
        // A second object with the same id and URL does not grow the list, so the task is listed
        // once.
        assertEquals(1, manager.getmTaskList().size());
        assertTrue(manager.judgeDownloadingTask());
        task.setDownloadState(DownloadState.FINISHED);
        assertEquals(false, manager.judgeDownloadingTask());
        // The manager comes from getInstance and is shared, so it is cleared to keep its list from
        // carrying into other tests.
        manager.clear();
    }
}
