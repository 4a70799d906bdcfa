/*
 * Holds one forum section and its thread categories. inf points to a ForumThreadClass that carries
 * the section's fid and name, plus a list of ThreadClass entries, each a typeid and a name.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 版块的主题分类
 */
public class ResultThreadClass extends ResultBase implements Serializable {

    private static final long serialVersionUID = -3329733660474070851L;

    private ForumThreadClass inf;

    public ForumThreadClass getInf() {
        return inf;
    }

    public void setInf(ForumThreadClass inf) {
        this.inf = inf;
    }

    /**
     * 一个版块和它的主题分类
     */
    public static class ForumThreadClass implements Serializable {

        private static final long serialVersionUID = -777479155749676175L;

        /**
         * Ids here are strings, so matching a section or category must use equals rather than ==,
         * and a numeric id has to be converted to text before comparison.
         */
        private String fid;
        private String name;
        private List<ThreadClass> data;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ThreadClass> getData() {
            return data;
        }

        public void setData(List<ThreadClass> data) {
            this.data = data;
        }
    }

    public static class ThreadClass implements Serializable {

        private static final long serialVersionUID = -4112751619640325781L;

        /**
         * Also a string; nothing here checks for duplicate typeid values within data.
         */
        private String typeid;
        private String name;

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
