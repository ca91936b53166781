/*
 * Stores one normal-range group of a lab analysis as a row of labAnalysisGroup through ORMLite.
 * Limits and percents are kept as Double, but the percent getters hand them out as Float through
 * toFloat, which passes null through. update refreshes this object from another group while
 * keeping the local id and the expert percents. The expert percents have getters but no setters,
 * so they are set only when ORMLite reads a row. Gender and period unit are stored by enum
 * constant name.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.Gender;
import com.quabetro.izdorov.model.enums.PeriodUnit;

/**
 * Normal range of a quantitative analysis for one group of people (gender and age band).
 * groupId is the server id; -1 marks the default group built from the analysis's own limits.
 * Percents give the width of the warning bands at each end of the range.
 */
@DatabaseTable(tableName = LabAnalysisGroupE.TABLE_NAME)
public class LabAnalysisGroupE {
    public static final String TABLE_NAME = "labAnalysisGroup";
    public static final String FIELD_ID = "id";
    public static final String FIELD_LAB_ANALYSIS = "labAnalysis";
    public static final String FIELD_GROUP_ID = "groupId";
    public static final String FIELD_HIGH_LIMIT = "highLimit";
    public static final String FIELD_LOW_LIMIT = "lowLimit";
    public static final String FIELD_HIGH_PERCENT = "highPercent";
    public static final String FIELD_LOW_PERCENT = "lowPercent";
    public static final String FIELD_EXPERT_HIGH_PERCENT = "expertHighPercent";
    public static final String FIELD_EXPERT_LOW_PERCENT = "expertLowPercent";
    public static final String FIELD_HIGH_AGE_LIMIT = "highAgeLimit";
    public static final String FIELD_LOW_AGE_LIMIT = "lowAgeLimit";
    public static final String FIELD_GENDER = "gender";
    public static final String FIELD_PERIOD_UNIT = "periodUnit";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Without foreignAutoRefresh, ORMLite fills only the id of the linked LabAnalysisE on read;
     * its other fields stay at their defaults until it is refreshed.
     */
    @DatabaseField(columnName = FIELD_LAB_ANALYSIS, foreign = true)
    private LabAnalysisE labAnalysis;
    @DatabaseField(columnName = FIELD_GROUP_ID)
    private Long groupId;
    @DatabaseField(columnName = FIELD_HIGH_LIMIT)
    private Double highLimit;
    @DatabaseField(columnName = FIELD_LOW_LIMIT)
    private Double lowLimit;
    @DatabaseField(columnName = FIELD_HIGH_PERCENT)
    private Double highPercent;
    @DatabaseField(columnName = FIELD_LOW_PERCENT)
    private Double lowPercent;
    /**
     * Has no setter and update skips it, so its value comes only from ORMLite reading the row.
     */
    @DatabaseField(columnName = FIELD_EXPERT_HIGH_PERCENT)
    private Double expertHighPercent;
    @DatabaseField(columnName = FIELD_EXPERT_LOW_PERCENT)
    private Double expertLowPercent;
    @DatabaseField(columnName = FIELD_HIGH_AGE_LIMIT)
    private Integer highAgeLimit;
    @DatabaseField(columnName = FIELD_LOW_AGE_LIMIT)
    private Integer lowAgeLimit;
    /**
     * ENUM_STRING stores the constant's name, so renaming a Gender or PeriodUnit constant makes
     * stored rows no longer match it.
     */
    @DatabaseField(columnName = FIELD_GENDER, dataType = DataType.ENUM_STRING)
    private Gender gender;
    @DatabaseField(columnName = FIELD_PERIOD_UNIT, dataType = DataType.ENUM_STRING)
    private PeriodUnit periodUnit;

    public LabAnalysisGroupE() {
    }

    /**
     * Copies the server data but keeps id and the expert percents.
     */
    public void update(LabAnalysisGroupE newGroup) {
        // The analysis link is copied too, so after update this group points at newGroup's
        // analysis.
        setLabAnalysis(newGroup.getLabAnalysis());
        setGroupId(newGroup.getGroupId());
        setHighLimit(newGroup.getHighLimit());
        setLowLimit(newGroup.getLowLimit());
        // Fields are copied directly because the getters return Float while the setters take
        // Double. Going through them would round the value before storing it, e.g. 12.3 would
        // become 12.300000190734863.
        this.highPercent = newGroup.highPercent;
        this.lowPercent = newGroup.lowPercent;
        setHighAgeLimit(newGroup.getHighAgeLimit());
        setLowAgeLimit(newGroup.getLowAgeLimit());
        setGender(newGroup.getGender());
        setPeriodUnit(newGroup.getPeriodUnit());
    }

    public Long getId() {
        return id;
    }

    public LabAnalysisE getLabAnalysis() {
        return labAnalysis;
    }

    public void setLabAnalysis(LabAnalysisE labAnalysis) {
        this.labAnalysis = labAnalysis;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Double getHighLimit() {
        return highLimit;
    }

    public void setHighLimit(Double highLimit) {
        this.highLimit = highLimit;
    }

    public Double getLowLimit() {
        return lowLimit;
    }

    public void setLowLimit(Double lowLimit) {
        this.lowLimit = lowLimit;
    }

    /**
     * Narrowing to float keeps only about seven significant digits of the stored Double.
     */
    public Float getHighPercent() {
        return toFloat(highPercent);
    }

    public void setHighPercent(Double highPercent) {
        this.highPercent = highPercent;
    }

    public Float getLowPercent() {
        return toFloat(lowPercent);
    }

    public void setLowPercent(Double lowPercent) {
        this.lowPercent = lowPercent;
    }

    public Float getExpertHighPercent() {
        return toFloat(expertHighPercent);
    }

    public Float getExpertLowPercent() {
        return toFloat(expertLowPercent);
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

    /**
     * Returns null for null instead of unboxing it, since the conditional's result type is Float;
     * e.g. 7.5 gives 7.5f.
     */
    private static Float toFloat(Double value) {
        return value != null ? value.floatValue() : null;
    }
}
