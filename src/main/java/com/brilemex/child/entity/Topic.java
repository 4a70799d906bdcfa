/*
 * Plain holder for one topic, with every field kept as a String just as received. This includes
 * fields such as sum and dateline that read like numbers, so callers must parse them and allow for
 * null or non-numeric text. Unlike most entities here it is not Serializable, so it cannot go into
 * a Serializable extra as is.
 */
package com.brilemex.child.entity;

/**
 * 话题, 字段同话题页 inf.huati.
 */
public class Topic {

    private String id;
    private String subject;
    private String about;
    private String icon;
    private String sum;
    private String tid;
    private String uid;
    private String dateline;
    private String status;
    /**
     * A String, not a boolean, so checks on it must compare text, and a missing value leaves it
     * null.
     */
    private String is_guan;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_guan() {
        return is_guan;
    }

    public void setIs_guan(String is_guan) {
        this.is_guan = is_guan;
    }
}
