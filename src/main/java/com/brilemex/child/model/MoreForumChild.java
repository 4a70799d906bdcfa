package com.brilemex.child.model;

/**
 * One entry of a group list in MoreForum.child.
 */
public class MoreForumChild {
    public String childName;// 孩子名称
    public String childId;// 孩子id
    public String avatarUrl;// 孩子头像
    public String hasJoin;// 该论坛以是否加入0 未加入 1 已加入
}
