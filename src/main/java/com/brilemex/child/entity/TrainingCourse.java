/*
 * Serializable record of one course, read singly through ResultTrainingCourseDetail and in lists
 * through ResultTrainingCourseList.CourseListInf. Every field is a String, price included. Any
 * arithmetic or number formatting needs the caller to parse the value and allow for null.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 培训课程
 */
public class TrainingCourse implements Serializable {

    private static final long serialVersionUID = -2636277760226334941L;

    private String id;
    /**
     * A second identifier beside id; this class does not relate the two.
     */
    private String uid;
    private String name;
    private String price;
    private String photo1;
    private String introduce;
    private String applicable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getApplicable() {
        return applicable;
    }

    public void setApplicable(String applicable) {
        this.applicable = applicable;
    }
}
