/*
 * Carries one GoodsList payload in inf, null until setInf, beside the ResultBase state.
 */
package com.brilemex.child.entity;

public class ResultGoodsList extends ResultBase {

    private GoodsList inf;

    public GoodsList getInf() {
        return inf;
    }

    public void setInf(GoodsList inf) {
        this.inf = inf;
    }
}
