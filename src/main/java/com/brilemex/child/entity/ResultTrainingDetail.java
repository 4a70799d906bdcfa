/*
 * Response that carries one TrainingDetail in inf, beside the fields ResultBase shares.
 */
package com.brilemex.child.entity;

public class ResultTrainingDetail extends ResultBase {

    private TrainingDetail inf;

    public TrainingDetail getInf() {
        return inf;
    }

    public void setInf(TrainingDetail inf) {
        this.inf = inf;
    }
}
