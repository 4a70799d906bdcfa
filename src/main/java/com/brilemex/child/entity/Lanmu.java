/*
 * Same shape as ForumList: a list of Post boards, null until set, so callers check it before
 * iterating.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 栏目下的版块列表.
 */
public class Lanmu {

    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
