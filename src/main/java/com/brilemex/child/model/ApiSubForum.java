package com.brilemex.child.model;

/**
 * store json data for post api
 */
public class ApiSubForum {
    /**
     * Public fields so the request can be filled in and sent as one object.
     */
    public String fid;
    public int page;
    public String filter;
}
