package com.quabetro.izdorov.model.dto.lab_analysis;

import java.util.List;

/**
 * A parameter with a numeric value. The limits give its normal range; groups give ranges that
 * depend on gender and age.
 */
public class LabAnalysisQuantitativeTO extends LabAnalysisParamTO {

    private Double lowLimit;

    private Double highLimit;

    private Double lowPercent;

    private Double highPercent;

    private String unit;

    private String comment;

    private List<LabAnalysisGroupTO> groups;

    public LabAnalysisQuantitativeTO() {
        super();
    }

    public Double getLowLimit() {
        return lowLimit;
    }

    public Double getHighLimit() {
        return highLimit;
    }

    public Double getLowPercent() {
        return lowPercent;
    }

    public Double getHighPercent() {
        return highPercent;
    }

    public String getUnit() {
        return unit;
    }

    public String getComment() {
        return comment;
    }

    public List<LabAnalysisGroupTO> getGroups() {
        return groups;
    }
}
