/*
 * Bundles lab-analysis metadata as two separate lists, parameter definitions and analysis types,
 * with no link between them kept here.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import java.util.List;

public class LabAnalysisAllMetadataTO {

    /**
     * Each entry has separate slots for the quantitative, qualitative and binary forms of a
     * parameter.
     */
    private List<LabAnalysisParamDefinitionTO> paramDefinitions;

    private List<LabAnalysisTypeTO> types;

    public LabAnalysisAllMetadataTO() {
    }

    public List<LabAnalysisParamDefinitionTO> getParamDefinitions() {
        return paramDefinitions;
    }

    public void setParamDefinitions(List<LabAnalysisParamDefinitionTO> paramDefinitions) {
        this.paramDefinitions = paramDefinitions;
    }

    public List<LabAnalysisTypeTO> getTypes() {
        return types;
    }

    public void setTypes(List<LabAnalysisTypeTO> types) {
        this.types = types;
    }
}
