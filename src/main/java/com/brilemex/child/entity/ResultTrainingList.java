/*
 * Response whose inf holds the training entries under data. Callers reach them through
 * getInf().getData(), and both levels stay null until their setters run.
 */
package com.brilemex.child.entity;

import java.util.List;

public class ResultTrainingList extends ResultBase {

    private TrainingListInf inf;

    public TrainingListInf getInf() {
        return inf;
    }

    public void setInf(TrainingListInf inf) {
        this.inf = inf;
    }

    public static class TrainingListInf {

        private List<Training> data;

        public List<Training> getData() {
            return data;
        }

        public void setData(List<Training> data) {
            this.data = data;
        }
    }
}
