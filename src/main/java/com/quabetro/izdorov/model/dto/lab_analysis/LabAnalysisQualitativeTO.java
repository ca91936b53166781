/*
 * Describes a qualitative lab parameter as the fields inherited from LabAnalysisParamTO plus a
 * list of LabAnalysisValueTO entries, each an alias with a marker flag.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import java.util.List;

public class LabAnalysisQualitativeTO extends LabAnalysisParamTO {

    private List<LabAnalysisValueTO> values;

    public LabAnalysisQualitativeTO() {
        super();
    }

    public List<LabAnalysisValueTO> getValues() {
        return values;
    }

    public void setValues(List<LabAnalysisValueTO> values) {
        this.values = values;
    }

}
