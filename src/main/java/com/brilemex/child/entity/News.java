/*
 * Holds one hot article: its id, text fields and counts, all as strings, plus its attachments. The
 * attachments list starts empty, so callers can iterate over it or append to it without a null
 * check. That holds until setAttachments puts in another list, or null.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点文章.
 */
public class News {

    private String aid;
    private String title;
    private String summary;
    private String pic;
    /**
     * A string, unlike the numeric seconds in Credit; parse it before comparing, e.g.
     * Long.parseLong("1500000000").
     */
    private String dateline;
    /**
     * Counts are strings; parse them before arithmetic, e.g. Integer.parseInt("7") + 1 = 8. Expect
     * NumberFormatException on empty or non-numeric text.
     */
    private String commentnum;
    private String viewnum;
    private List<Attachment> attachments = new ArrayList<Attachment>();

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getViewnum() {
        return viewnum;
    }

    public void setViewnum(String viewnum) {
        this.viewnum = viewnum;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
