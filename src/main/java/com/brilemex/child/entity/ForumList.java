/*
 * Wraps a list of Post boards; unlike HotForum the list starts null, so check it before iterating.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 论坛版块列表, 来自 inf.
 */
public class ForumList {

    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
