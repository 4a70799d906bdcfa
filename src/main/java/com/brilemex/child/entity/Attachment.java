/*
 * Serializable holder for one attachment record. Every field is a String with a plain getter and
 * setter, and no setter validates, trims or converts. Any numeric reading of values such as width,
 * height or filesize is left to the caller, and an unset field reads back as null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class Attachment implements Serializable {

    /**
     * Pinned so that serialized instances stay readable after compatible edits to the fields;
     * changing the value makes previously written streams fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3442121024789089563L;

    /**
     * Fields are independent: setting one never touches another, and no field is derived from the
     * others.
     */
    private String attachid;
    private String uid;
    private String readperm;
    private String picid;
    private String width;
    private String pid;
    private String remote;
    private String attachment;

    private String height;
    private String dateline;
    private String aid;
    private String filesize;
    private String price;
    /**
     * isimage is kept as text as well, so callers compare the string rather than reading a
     * boolean.
     */
    private String isimage;
    private String thumb;
    private String description;
    private String filename;
    private String tid;

    public String getAttachid() {
        return attachid;
    }

    public void setAttachid(String attachid) {
        this.attachid = attachid;
    }

    public String getUid() {

        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReadperm() {
        return readperm;
    }

    public void setReadperm(String readperm) {
        this.readperm = readperm;
    }

    public String getPicid() {
        return picid;
    }

    public void setPicid(String picid) {
        this.picid = picid;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIsimage() {
        return isimage;
    }

    public void setIsimage(String isimage) {
        this.isimage = isimage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Like every accessor here, returns the stored reference itself; String is immutable, so
     * callers cannot change the attachment through it.
     */
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
