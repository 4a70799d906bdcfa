package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 版块的主题分类
 */
public class ResultThreadClass extends ResultBase implements Serializable {

    private static final long serialVersionUID = -3329733660474070851L;

    public static class ForumThreadClass implements Serializable {

        private static final long serialVersionUID = -777479155749676175L;
    }

    public static class ThreadClass implements Serializable {

        private static final long serialVersionUID = -4112751619640325781L;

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
