/*
 * Wraps forum threads; setThreads replaces the starting list, and passing null removes the
 * guarantee that getThreads returns a list.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛帖子列表, 来自 inf.
 * threads 初始为空列表, 适配器可直接往里追加.
 */
public class HotForum {

    private List<ThreadData> threads = new ArrayList<ThreadData>();

    public List<ThreadData> getThreads() {
        return threads;
    }

    public void setThreads(List<ThreadData> threads) {
        this.threads = threads;
    }
}
