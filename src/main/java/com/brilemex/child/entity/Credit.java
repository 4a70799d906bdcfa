package com.brilemex.child.entity;

/**
 * 一条积分记录
 */
public class Credit {
}
