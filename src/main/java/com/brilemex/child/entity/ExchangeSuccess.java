/*
 * Holds the exchange result flag; any other value, including the default 0 when unset, is not
 * success.
 */
package com.brilemex.child.entity;

/**
 * 兑换结果, success 为 1 表示兑换成功
 */
public class ExchangeSuccess {

    private int success;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
