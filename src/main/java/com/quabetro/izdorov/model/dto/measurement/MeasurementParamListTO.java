package com.quabetro.izdorov.model.dto.measurement;

import java.util.List;

/**
 * All measurement categories with their parameters, in one language.
 */
public class MeasurementParamListTO {

    private List<MeasurementCategoryTO> list;

    public MeasurementParamListTO() {
    }

    public List<MeasurementCategoryTO> getList() {
        return list;
    }
}
