/*
 * Serializable review with a star count, reviewer name, text and time. stars and dateline are
 * primitives, so an unset review reads 0 for both: a star count outside the 1 to 5 range and a
 * time of 0 seconds.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 培训机构或课程的评论
 */
public class TrainingComment implements Serializable {

    private static final long serialVersionUID = 2814393831460638945L;

    /** 星级 1 到 5 */
    private int stars;
    /** 评论人昵称 */
    private String nickname;
    private String content;
    /** 时间, 秒 */
    private long dateline;

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
