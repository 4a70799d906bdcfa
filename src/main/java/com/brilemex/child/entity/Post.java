/*
 * One board with its id, name, icon and a list of threads; ForumList and Lanmu both hold lists of
 * it. The thread list has no starting value, so a board whose list is never set returns null from
 * getThreadlist, unlike the list in HotForum.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 一个版块: 名称, 图标和最新的几个帖子.
 */
public class Post {

    private String fid;
    private String name;
    private String icon;
    private List<ThreadData> threadlist;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ThreadData> getThreadlist() {
        return threadlist;
    }

    public void setThreadlist(List<ThreadData> threadlist) {
        this.threadlist = threadlist;
    }
}
