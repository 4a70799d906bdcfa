/*
 * Stores a download record through FileDownloader, reads it back from the FileDownloadManager
 * singleton by id and by URL, and then removes it. An id or URL with no record reads as null.
 */
package com.brilemex.child.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    @Test
    public void keepsDownloadRecordsAndReadsThemBack() {
        FileDownloader downloader = new FileDownloader();
        FileDownloadInfo info = new FileDownloadInfo();
        info.setId(9);
        info.setUrl("http://127.0.0.1/story.mp3");
        info.setFileName("story.mp3");
        info.setFilePath("/sdcard/61learn/audio");
        info.setStatus(FileDownloadManager.STATUS_RUNNING);
        info.setMediaId(12);
        info.setTotalSize(4096);
        // downloadFile returns the id of the record it stores, here the 9 set on the info.
        assertEquals(9, downloader.downloadFile(info));

        FileDownloadManager manager = FileDownloadManager.getInstance();
        FileDownloadInfo read = manager.queryDownloadTask(9);
        assertEquals("http://127.0.0.1/story.mp3", read.getUrl());
        assertEquals(FileDownloadManager.STATUS_RUNNING, read.getStatus());
        assertEquals(4096, read.getTotalSize());
        assertEquals(9, manager.queryDownloadTaskByURL("http://127.0.0.1/story.mp3").getId());

        // Removal goes through the downloader, yet the manager no longer finds the record, so both
        // work on the same records.
        downloader.remove(9);
        assertNull(manager.queryDownloadTask(9));
    }

    @Test
    public void unknownRecordsReadAsNull() {
        assertNull(FileDownloadManager.getInstance().queryDownloadTask(404));
        assertNull(FileDownloadManager.getInstance().queryDownloadTaskByURL("http://127.0.0.1/none"));
    }
}
