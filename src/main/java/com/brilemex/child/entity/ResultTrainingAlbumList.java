/*
 * Extends ResultBase with one TrainingAlbumList value held in inf, read and written through a
 * plain getter and setter.
 */
package com.brilemex.child.entity;

public class ResultTrainingAlbumList extends ResultBase {

    private TrainingAlbumList inf;

    public TrainingAlbumList getInf() {
        return inf;
    }

    public void setInf(TrainingAlbumList inf) {
        this.inf = inf;
    }
}
