/*
 * A mutable record of one file download: URL, name and path, type, md5, media id, thumbnail and
 * byte progress. Its status starts at FileDownloadManager.STATUS_DEFAULT.
 */
package com.brilemex.child.downloader;

/**
 * One row of the FileDownloadInfo table; status is one of FileDownloadManager's STATUS_ values.
 */
public class FileDownloadInfo {

    /**
     * A long, unlike DownloadTask's int id; it is 0 until set.
     */
    private long id;
    private String url;
    private String fileName;
    private String filePath;
    private int fileType;
    private int status = FileDownloadManager.STATUS_DEFAULT;
    /**
     * Stored as given; nothing here computes it or checks it against the file.
     */
    private String md5;
    private int mediaId;
    private String thumbImg;
    /**
     * Both byte counts are 0 until set. For example, 300 finished of 1200 is a quarter done, and a
     * zero total must be checked before dividing.
     */
    private long finishedSize;
    private long totalSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Accepts any int; only the starting value comes from FileDownloadManager.
        this.status = status;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
