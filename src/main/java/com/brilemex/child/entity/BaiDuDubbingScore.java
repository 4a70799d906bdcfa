/*
 * Serializable holder for a long log_id and a float score; no serialVersionUID is declared, so the
 * runtime derives one from the shape of the class.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class BaiDuDubbingScore implements Serializable {

    private long log_id;

    private float score;

    public long getLog_id() {
        return log_id;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
