package com.quabetro.izdorov.model.dto.measurement;

/**
 * A parameter in the user's measurement program. id is the server id of this user parameter,
 * paramDefId the parameter it measures. minValue and maxValue are the user's target range when
 * isTarget is set. A parameter sent with deleteFlag true is taken out of the program.
 */
public class MeasurementParamTO {

    private Long id;

    private Long paramDefId;

    private Long sortIndex;

    private Boolean isTarget;

    private Double minValue;

    private Double maxValue;

    private Boolean deleteFlag;

    public MeasurementParamTO() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParamDefId() {
        return paramDefId;
    }

    public void setParamDefId(Long paramDefId) {
        this.paramDefId = paramDefId;
    }

    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Boolean getIsTarget() {
        return isTarget;
    }

    public void setIsTarget(Boolean isTarget) {
        this.isTarget = isTarget;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
