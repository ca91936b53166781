/*
 * Holds one reference group for a lab analysis. It stores low and high bounds as percents and as
 * absolute limits, plus low and high age limits, a gender and a PeriodUnit.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import com.quabetro.izdorov.model.enums.Gender;
import com.quabetro.izdorov.model.enums.PeriodUnit;

public class LabAnalysisGroupTO {

    private Long id;

    /**
     * The bounds use boxed Double and Integer types, so each one can be absent as null instead of
     * defaulting to zero. Callers must null-check before unboxing or doing arithmetic.
     */
    private Double lowPercent;

    private Double highPercent;

    private Double lowLimit;

    private Double highLimit;

    /**
     * Age limits are whole numbers, unlike the Double value bounds. The high age field is declared
     * before the low one, but nothing in this class depends on that order.
     */
    private Integer highAgeLimit;

    private Integer lowAgeLimit;

    private Gender gender;

    /**
     * The setters store each value as given and never compare a low value with its high
     * counterpart.
     */
    private PeriodUnit periodUnit;

    /**
     * After this constructor every field is null, including gender and periodUnit.
     */
    public LabAnalysisGroupTO() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getLowPercent() {
        return lowPercent;
    }

    public void setLowPercent(Double lowPercent) {
        this.lowPercent = lowPercent;
    }

    public Double getHighPercent() {
        return highPercent;
    }

    public void setHighPercent(Double highPercent) {
        this.highPercent = highPercent;
    }

    public Double getLowLimit() {
        return lowLimit;
    }

    public void setLowLimit(Double lowLimit) {
        this.lowLimit = lowLimit;
    }

    public Double getHighLimit() {
        return highLimit;
    }

    public void setHighLimit(Double highLimit) {
        this.highLimit = highLimit;
    }

    public Integer getHighAgeLimit() {
        return highAgeLimit;
    }

    public void setHighAgeLimit(Integer highAgeLimit) {
        this.highAgeLimit = highAgeLimit;
    }

    public Integer getLowAgeLimit() {
        return lowAgeLimit;
    }

    public void setLowAgeLimit(Integer lowAgeLimit) {
        this.lowAgeLimit = lowAgeLimit;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public PeriodUnit getPeriodUnit() {
        return periodUnit;
    }

    public void setPeriodUnit(PeriodUnit periodUnit) {
        this.periodUnit = periodUnit;
    }

}
