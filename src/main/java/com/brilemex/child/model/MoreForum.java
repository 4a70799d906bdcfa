package com.brilemex.child.model;

import java.util.ArrayList;

// 用于生成列表数据
public class MoreForum {
    // 组
    public ArrayList<String> group = new ArrayList<String>();
    // 子项列表，和组一一对应
    public ArrayList<ArrayList<MoreForumChild>> child = new ArrayList<ArrayList<MoreForumChild>>();
}
