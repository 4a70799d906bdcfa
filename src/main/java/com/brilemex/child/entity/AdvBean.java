/*
 * One ad slot in an ad request: a type, a slot id and how many ads to fetch. It has an empty
 * constructor and one that sets all three.
 */
package com.brilemex.child.entity;

/**
 * 请求广告时的一个广告位: 类型, 广告位 id, 条数
 */
public class AdvBean {

    private String type;
    private String id;
    /**
     * num stays 0 when the empty constructor is used.
     */
    private int num;

    public AdvBean() {
    }

    public AdvBean(String type, String id, int num) {
        this.type = type;
        this.id = id;
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
