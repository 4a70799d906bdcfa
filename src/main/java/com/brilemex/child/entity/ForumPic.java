/*
 * One picture in a board's picture wall: the attachment, a praise count held as text, the posting
 * user, and a child description. The first three are filled like the other fields, while childInfo
 * stays null until the caller sets it.
 */
package com.brilemex.child.entity;

/**
 * 版块图片墙中的一张图片.
 */
public class ForumPic {

    private String attachment;
    /**
     * Kept as a string; parse it, e.g. Integer.parseInt("12") gives 12, before any arithmetic.
     */
    private String praise;
    private Userinfo user;
    /** 本地拼出的孩子信息, 不来自服务器 */
    private String childInfo;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public Userinfo getUser() {
        return user;
    }

    public void setUser(Userinfo user) {
        this.user = user;
    }

    public String getChildInfo() {
        return childInfo;
    }

    public void setChildInfo(String childInfo) {
        this.childInfo = childInfo;
    }
}
