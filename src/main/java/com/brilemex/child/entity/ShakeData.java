/*
 * Holds a rand value and a notice string; rand is a boxed Integer, so it stays null until set
 * instead of defaulting to 0.
 */
package com.brilemex.child.entity;

public class ShakeData {
    private Integer rand;
    private String notice;

    public Integer getRand() {
        return rand;
    }

    public void setRand(Integer rand) {
        this.rand = rand;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

}
