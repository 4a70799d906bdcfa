package com.brilemex.child.entity;

/**
 * 分享, 推荐和收藏的返回, 只看 res
 */
public class ResultShare extends ResultBase {
}
