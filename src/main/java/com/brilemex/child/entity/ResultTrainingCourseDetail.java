/*
 * Response that carries one training course in inf, beside the fields every ResultBase shares.
 */
package com.brilemex.child.entity;

public class ResultTrainingCourseDetail extends ResultBase {

    private TrainingCourse inf;

    public TrainingCourse getInf() {
        return inf;
    }

    public void setInf(TrainingCourse inf) {
        this.inf = inf;
    }
}
