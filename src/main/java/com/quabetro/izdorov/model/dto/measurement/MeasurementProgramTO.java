/*
 * Holds a measurement program as an id and the list of MeasurementParamTO entries that belong to
 * it.
 */
package com.quabetro.izdorov.model.dto.measurement;

import java.util.List;

public class MeasurementProgramTO {

    private Long id;

    private List<MeasurementParamTO> measurementParamList;

    /**
     * Both fields stay null after this constructor, so set the list before iterating over it.
     */
    public MeasurementProgramTO() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<MeasurementParamTO> getMeasurementParamList() {
        return measurementParamList;
    }

    public void setMeasurementParamList(List<MeasurementParamTO> measurementParamList) {
        this.measurementParamList = measurementParamList;
    }

}
