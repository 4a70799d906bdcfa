/*
 * Plain holder for tid, sort, authorId and page, all kept as strings.
 */
package com.brilemex.child.model;

public class ForumDetail {
    public String tid;
    public String sort;
    public String authorId;
    public String page;
}
