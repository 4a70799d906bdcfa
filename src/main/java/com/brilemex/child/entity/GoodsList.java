/*
 * Holds the goods list in shopList; it is null until set, so callers check it before iterating.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 积分商城商品列表
 */
public class GoodsList {

    private List<Goods> shopList;

    public List<Goods> getShopList() {
        return shopList;
    }

    public void setShopList(List<Goods> shopList) {
        this.shopList = shopList;
    }
}
