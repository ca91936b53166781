/*
 * Response envelope that carries the full lab-analysis metadata, a LabAnalysisAllMetadataTO, as
 * its payload on top of the UnixTimeResponseTO fields.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import com.quabetro.izdorov.model.dto.UnixTimeResponseTO;

public class LabAnalysisResponseMetadataTO extends UnixTimeResponseTO {

    private LabAnalysisAllMetadataTO response;

    public LabAnalysisResponseMetadataTO() {
    }

    public LabAnalysisAllMetadataTO getResponse() {
        return response;
    }

    public void setResponse(LabAnalysisAllMetadataTO response) {
        this.response = response;
    }

}
