/*
 * Plain holder for a post's subject, message and fid, each null until set.
 */
package com.brilemex.child.model;

public class ForumPost {

    public String subject = null;
    public String message = null;
    public String fid = null;
    
}
