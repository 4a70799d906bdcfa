/*
 * Wraps a list of Address as address_list; the getter returns the stored list itself, which is
 * null until set.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 收货地址列表
 */
public class AddressList {

    private List<Address> address_list;

    public List<Address> getAddress_list() {
        return address_list;
    }

    public void setAddress_list(List<Address> address_list) {
        this.address_list = address_list;
    }
}
