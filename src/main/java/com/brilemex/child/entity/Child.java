/*
 * Serializable holder for one child's birthday, kept as a raw string that is never parsed or
 * checked.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 会员资料中的孩子
 */
public class Child implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 3136801629577529386L;

    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
