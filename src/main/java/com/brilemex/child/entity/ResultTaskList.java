/*
 * Wraps a TaskInf in inf, which in turn holds a list of TaskList entries. Both levels are plain
 * holders, and TaskInf does not implement Serializable.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 任务列表, 按类型分组
 */
public class ResultTaskList extends ResultBase {

    private TaskInf inf;

    public TaskInf getInf() {
        return inf;
    }

    public void setInf(TaskInf inf) {
        this.inf = inf;
    }

    public static class TaskInf {

        private List<TaskList> taskList;

        public List<TaskList> getTaskList() {
            return taskList;
        }

        public void setTaskList(List<TaskList> taskList) {
            this.taskList = taskList;
        }
    }
}
