/*
 * Carries one medication entry between client and server: the amount, unit, time of day, take
 * type, done flag and the comments of both sides. The fields deleteFlag, unitId, scheduleId and
 * date are write-only in this class, so they are set for sending and never read back through it.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.enums.UserType;
import com.quabetro.izdorov.model.ext.DateEx;

/**
 * One medication entry. dayTime and takeType go as their letters (DayTime, TakeType).
 * reflectionType tells who set the entry last, the client or the expert. scheduleId and date are
 * sent only when existing entries are changed; order only when they are created.
 */
public class ClientMedicationItemTO {

    private Integer order;

    private Double amount;

    private String dayTime;

    private String takeType;

    /**
     * A Boolean wrapper rather than a primitive, so an entry can carry no value at all; a reader
     * must not treat null as false.
     */
    private Boolean executed;

    /**
     * Write-only. Setting it to true marks the entry for removal when it is sent.
     */
    private Boolean deleteFlag;

    private UserType reflectionType;

    private String clientComment;

    private String expertComment;

    private Long unitId;

    /**
     * Together with date, this ties a changed entry to its schedule and day. On a newly built TO
     * both stay null unless they are set.
     */
    private Long scheduleId;

    private DateEx date;

    public ClientMedicationItemTO() {
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getTakeType() {
        return takeType;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public UserType getReflectionType() {
        return reflectionType;
    }

    public void setReflectionType(UserType reflectionType) {
        this.reflectionType = reflectionType;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }
}
