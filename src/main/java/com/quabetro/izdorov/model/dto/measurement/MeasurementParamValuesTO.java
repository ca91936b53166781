package com.quabetro.izdorov.model.dto.measurement;

import java.util.List;

/**
 * Measurement values and category comments of some days. The server sends them for the days
 * asked for; the client sends its unsynced ones in the same form.
 */
public class MeasurementParamValuesTO {

    private List<MeasurementParamValueTO> measurementParamList;

    private List<MeasurementCategoryCommentTO> categoryCommentList;

    public MeasurementParamValuesTO() {
    }

    public List<MeasurementParamValueTO> getMeasurementParamList() {
        return measurementParamList;
    }

    public void setMeasurementParamList(List<MeasurementParamValueTO> measurementParamList) {
        this.measurementParamList = measurementParamList;
    }

    public List<MeasurementCategoryCommentTO> getCategoryCommentList() {
        return categoryCommentList;
    }

    public void setCategoryCommentList(List<MeasurementCategoryCommentTO> categoryCommentList) {
        this.categoryCommentList = categoryCommentList;
    }
}
