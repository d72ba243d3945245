/*
 * Mutable holder for one schedule row, with plain getters and setters and no logic.
 */
package com.talvino.inner.customCalendar.custom;

/**
 * Description: 月日历下方列表中的一条日程
 */
public class SimpleScheduleModel {

    /**
     * ArticleAdapter reads only title, startDate and endDate; schedule_id and deadline are carried
     * but not shown there.
     */
    private String schedule_id;
    private String title;
    private String startDate;
    private String endDate;
    private long deadline;

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }
}
