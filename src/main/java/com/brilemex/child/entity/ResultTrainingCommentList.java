/*
 * Extends ResultBase with a list of TrainingComment values held directly in inf, with no wrapper
 * object.
 */
package com.brilemex.child.entity;

import java.util.List;

public class ResultTrainingCommentList extends ResultBase {

    private List<TrainingComment> inf;

    public List<TrainingComment> getInf() {
        return inf;
    }

    public void setInf(List<TrainingComment> inf) {
        this.inf = inf;
    }
}
