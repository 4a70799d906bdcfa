package com.brilemex.child.model;

/**
 * Counts are kept as strings. Only credits is numeric.
 */
public class Mine {
    public String uid;
    public String username;
    public String level;
    public String avatarUrl;
    public String isfollowing;// 是否已关注0,1
    public int credits;
    public String gender;;// 性别 1m，其他未知
    public String location;// 地址
    public String blacklist;// 0未在该用户设置的黑名单里 1在该用户设置的黑名单里
    public String nickname;// 用户名昵称
    public String bio;// 自我介绍
    public String newpm;// 新短消息 count
    public String newprompt;// 漂流瓶
    public String threads;// 帖子 count
    public String collection;// 收藏 count
    public String reply;// 回复 count
    public String feeds;// 提醒 count
    public String child;// 孩子 count
    public String following;// 关注 count
    public String follower;// 订阅 count
    public String praise;// 赞 count

}
