/*
 * Serializable wrapper around one url String, which stays null until set and is not checked here.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 培训机构相册中的照片
 */
public class TrainingPhoto implements Serializable {

    private static final long serialVersionUID = 2745564255578439355L;

    /** 照片地址 */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
