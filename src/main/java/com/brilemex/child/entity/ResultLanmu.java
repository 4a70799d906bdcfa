/*
 * Carries one Lanmu payload in inf, null until setInf, beside the ResultBase state.
 */
package com.brilemex.child.entity;

public class ResultLanmu extends ResultBase {

    private Lanmu inf;

    public Lanmu getInf() {
        return inf;
    }

    public void setInf(Lanmu inf) {
        this.inf = inf;
    }
}
