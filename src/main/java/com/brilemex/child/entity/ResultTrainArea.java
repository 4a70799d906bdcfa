/*
 * Carries a plain list of area name strings directly in inf, with no wrapper object around it.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 所在城市的区域名
 */
public class ResultTrainArea extends ResultBase {

    private List<String> inf;

    public List<String> getInf() {
        return inf;
    }

    public void setInf(List<String> inf) {
        this.inf = inf;
    }
}
