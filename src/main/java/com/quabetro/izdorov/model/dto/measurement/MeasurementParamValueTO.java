package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.ext.DateEx;

/**
 * The value of one user parameter on one day, with the comments on it. A value sent as null
 * removes the day's value.
 */
public class MeasurementParamValueTO {

    private Long userParameterId;

    private DateEx date;

    private Double value;

    private String clientComment;

    private String expertComment;

    public MeasurementParamValueTO() {
    }

    public Long getUserParameterId() {
        return userParameterId;
    }

    public void setUserParameterId(Long userParameterId) {
        this.userParameterId = userParameterId;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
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
}
