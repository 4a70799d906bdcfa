/*
 * Nests a list of Topic entries two levels deep, under a TopicInf held in inf. Callers must check
 * inf for null before reading the list.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 话题列表, 放在 inf.hInfo 里.
 */
public class ResultTopic extends ResultBase {

    private TopicInf inf;

    public TopicInf getInf() {
        return inf;
    }

    public void setInf(TopicInf inf) {
        this.inf = inf;
    }

    public static class TopicInf {

        private List<Topic> hInfo;

        public List<Topic> getHInfo() {
            return hInfo;
        }

        public void setHInfo(List<Topic> hInfo) {
            this.hInfo = hInfo;
        }
    }
}
