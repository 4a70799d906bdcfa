/*
 * Carries one GoodsDetailInf payload in inf beside the ResultBase state; inf stays null until
 * setInf.
 */
package com.brilemex.child.entity;

public class ResultGoodsDetail extends ResultBase {

    private GoodsDetailInf inf;

    public GoodsDetailInf getInf() {
        return inf;
    }

    public void setInf(GoodsDetailInf inf) {
        this.inf = inf;
    }
}
