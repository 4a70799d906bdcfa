/*
 * Plain holder for one credit entry, filled through setters with no checks on any field.
 */
package com.brilemex.child.entity;

/**
 * 一条积分记录
 */
public class Credit {

    /** 来由, 如 "每日签到" 或 "兑换儿童绘本套装" */
    private String title;
    /** 积分变化, 兑换时为负 */
    private int credit;
    /** 时间, 秒 */
    private long dateline;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Signed values can be summed directly into a net change, e.g. 10 + 5 - 30 = -15.
     */
    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * Seconds, so multiply by 1000 before comparing with System.currentTimeMillis, e.g. 1500000000
     * becomes 1500000000000.
     */
    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
