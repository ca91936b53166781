package com.quabetro.izdorov.model.dto.lab_analysis;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * A type (group) of lab analyses, such as a blood count.
 */
public class LabAnalysisTypeTO extends BaseTO {

    private String name;

    public LabAnalysisTypeTO() {
        super();
    }

    public String getName() {
        return name;
    }
}
