/*
 * Plain holder that pairs a type string with its Task list. Unlike Task it is not Serializable,
 * and tasks stays null until it is set.
 */
package com.brilemex.child.entity;

import java.util.List;

/**
 * 一组任务及其类型名
 */
public class TaskList {

    private String type;
    private List<Task> tasks;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }
}
