/*
 * Serializable description of a video on the device: file path, thumbnail, MIME type, resolution
 * text, orientation and duration. It only carries values, and whoever fills it decides their
 * format. Any int left unset reads as 0.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 本地视频
 */
public class VideoInfo implements Serializable {

    private static final long serialVersionUID = 4373143160930990329L;

    private String path;
    private String thumbnails;
    private String mimeType;
    private String resolution;
    /**
     * No range is enforced here. 0 is also what an unset field reads as, so the two cases look the
     * same.
     */
    private int orientation;
    /** 时长, 毫秒 */
    private int time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
