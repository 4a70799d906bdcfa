/*
 * A serializable shipping address holding an id, a recipient name, a phone number and the address
 * text, all as strings. Its fixed serialVersionUID lets serialized copies load across compatible
 * changes.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 3360573033873058752L;

    /**
     * The id is a String, not a number, so it is compared with equals.
     */
    private String id;
    private String realname;
    private String tel;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
