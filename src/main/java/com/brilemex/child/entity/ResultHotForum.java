/*
 * Carries one HotForum payload in inf, null until setInf, beside the ResultBase state.
 */
package com.brilemex.child.entity;

public class ResultHotForum extends ResultBase {

    private HotForum inf;

    public HotForum getInf() {
        return inf;
    }

    public void setInf(HotForum inf) {
        this.inf = inf;
    }
}
