/*
 * Serializable record of one task: id, display text, icon and award, plus two ints for progress.
 * TaskList groups these under a type name.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 一个任务: degree/num 为完成进度
 */
public class Task implements Serializable {

    private static final long serialVersionUID = -674071168294818669L;

    private int id;
    private String title;
    private String icon;
    private String award;
    /**
     * Both progress ints default to 0, so an unset task reads as 0 of 0. Any ratio of degree to
     * num must first check that num is not 0.
     */
    private int degree;
    private int num;
    private String details;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
