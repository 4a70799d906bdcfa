/*
 * Serializable pair of id and name Strings for one album. Both stay null until set, and nothing
 * checks them.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 培训机构相册
 */
public class TrainingAlbum implements Serializable {

    private static final long serialVersionUID = -693850691431578086L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
