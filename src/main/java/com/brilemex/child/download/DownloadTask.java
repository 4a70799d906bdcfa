/*
 * A serializable record of one download: source URL, target directory and file names, media type
 * and id, thumbnail, byte progress and state. The is...Type checks compare fileType with the TYPE_
 * constants, and every field is read and written through plain getters and setters.
 */
package com.brilemex.child.download;

import java.io.Serializable;

/**
 * One row of the download_file table; broadcasts carry it as the "item" extra.
 */
public class DownloadTask implements Serializable {

    /**
     * Kept fixed so that a serialized task is still accepted after compatible changes to this
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * fileType values, the same as the download list's media types.
     */
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOCUMENT = 3;
    public static final int TYPE_MEDIA_SHOW = 4;

    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    private String downloadUrl;
    private String fileDir;
    private String fileName;
    private String showName;
    /**
     * Holds one of the TYPE_ values; any other number makes all four is...Type checks return
     * false.
     */
    private int fileType;
    private String tempName;
    private int mediaId;
    private String thumbImg;
    /**
     * finishedSize and totalSize are byte counts, both 0 until set. For example, 512000 of 2048000
     * is 25% done. Because totalSize can still be 0, a caller must check it before dividing.
     */
    private long finishedSize;
    private long totalSize;
    /**
     * Starts at DownloadState.INITIALIZE for a new task.
     */
    private int downloadState = DownloadState.INITIALIZE;
    private int isFromMediaShow;

    public boolean isAudioType() {
        return fileType == TYPE_AUDIO;
    }

    public boolean isVideoType() {
        return fileType == TYPE_VIDEO;
    }

    public boolean isDocumentType() {
        return fileType == TYPE_DOCUMENT;
    }

    public boolean isMediaShowType() {
        return fileType == TYPE_MEDIA_SHOW;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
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

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        // Stores any int as given; nothing here checks it against DownloadState's constants.
        this.downloadState = downloadState;
    }

    public int getIsFromMediaShow() {
        return isFromMediaShow;
    }

    public void setIsFromMediaShow(int isFromMediaShow) {
        this.isFromMediaShow = isFromMediaShow;
    }
}
