package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 培训机构或课程的评论
 */
public class TrainingComment implements Serializable {

    private static final long serialVersionUID = 2814393831460638945L;

    /** 星级 1 到 5 */
    private int stars;

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }
}
