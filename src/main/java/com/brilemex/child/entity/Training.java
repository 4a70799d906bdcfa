/*
 * Serializable profile of one training provider. It holds identity, contact and address strings,
 * an optional rating and distance, and four long-text sections. Most values are Strings taken as
 * received. level and distance are boxed so that a missing value stays null instead of turning
 * into 0. The class does no checking or conversion of its own.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 培训机构
 */
public class Training implements Serializable {

    private static final long serialVersionUID = -997221744604698660L;

    private String uid;
    private String fullname;
    private String yijuhua;
    private String head;
    private String www;
    private String address_area;
    private String address;
    /** "1" 为已认证 */
    private String verified;
    /**
     * A boxed Float that is null when absent. Unboxing it directly, for example in a float
     * comparison, throws NullPointerException, so check for null first.
     */
    private Float level;
    /** 距离, 米 */
    private Double distance;
    /**
     * Each of the four long-text fields below is a plain String and stays null when the response
     * leaves it out.
     */
    private String introduce;
    private String special;
    private String honor;
    private String teach;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getYijuhua() {
        return yijuhua;
    }

    public void setYijuhua(String yijuhua) {
        this.yijuhua = yijuhua;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getWww() {
        return www;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public String getAddress_area() {
        return address_area;
    }

    public void setAddress_area(String address_area) {
        this.address_area = address_area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public Float getLevel() {
        return level;
    }

    public void setLevel(Float level) {
        this.level = level;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getTeach() {
        return teach;
    }

    public void setTeach(String teach) {
        this.teach = teach;
    }
}
