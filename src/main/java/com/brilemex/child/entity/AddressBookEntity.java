/*
 * A plain name-and-phone pair for one contact from the phone's address book; both are strings and
 * null until set.
 */
package com.brilemex.child.entity;

/**
 * 手机通讯录中的一个联系人
 */
public class AddressBookEntity {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
