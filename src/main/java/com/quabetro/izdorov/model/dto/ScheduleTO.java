package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.ext.DateEx;

/**
 * A schedule of the medication program. A null type means a one-off schedule on beginDate.
 * period is the day step of a DAILY schedule, weekdays the WeekDay bit mask of a WEEKLY one.
 */
public class ScheduleTO {

    private Long id;

    private ScheduleType type;

    private Long period;

    private Long weekdays;

    private DateEx beginDate;

    private DateEx endDate;

    public ScheduleTO() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ScheduleType getType() {
        return type;
    }

    public void setType(ScheduleType type) {
        this.type = type;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public Long getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(Long weekdays) {
        this.weekdays = weekdays;
    }

    public DateEx getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(DateEx beginDate) {
        this.beginDate = beginDate;
    }

    public DateEx getEndDate() {
        return endDate;
    }

    public void setEndDate(DateEx endDate) {
        this.endDate = endDate;
    }
}
