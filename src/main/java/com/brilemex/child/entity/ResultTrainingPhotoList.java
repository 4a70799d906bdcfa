/*
 * Response that carries a TrainingPhotoList in inf, beside the fields every ResultBase shares.
 */
package com.brilemex.child.entity;

public class ResultTrainingPhotoList extends ResultBase {

    private TrainingPhotoList inf;

    public TrainingPhotoList getInf() {
        return inf;
    }

    public void setInf(TrainingPhotoList inf) {
        this.inf = inf;
    }
}
