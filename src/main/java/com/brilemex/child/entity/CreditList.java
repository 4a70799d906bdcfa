/*
 * Wraps the list of credit records; the list is null until set, so callers check it before
 * iterating.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 积分明细列表
 */
public class CreditList {

    private List<Credit> creditList;

    public List<Credit> getCreditList() {
        return creditList;
    }

    public void setCreditList(List<Credit> creditList) {
        this.creditList = creditList;
    }
}
