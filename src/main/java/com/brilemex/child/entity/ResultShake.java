/*
 * Extends ResultBase with a single ShakeData held in inf, exposed through a plain getter and
 * setter.
 */
package com.brilemex.child.entity;

public class ResultShake extends ResultBase {

    private ShakeData inf;

    public ShakeData getInf() {
        return inf;
    }

    public void setInf(ShakeData inf) {
        this.inf = inf;
    }
}
