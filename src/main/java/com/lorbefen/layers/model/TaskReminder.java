/*
 * Pairs a task id with reminder text. Both fields have setters, so a reminder can be pointed at
 * another task or reworded in place.
 */
package com.lorbefen.layers.model;

public class TaskReminder {
    private String taskId;
    private String reminderTxt;

    public TaskReminder(String taskId, String reminderTxt) {
        this.taskId = taskId;
        this.reminderTxt = reminderTxt;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getReminderTxt() {
        return reminderTxt;
    }

    public void setReminderTxt(String reminderTxt) {
        this.reminderTxt = reminderTxt;
    }
}
