/*
 * Wraps the complete health-program metadata as the response payload of a UnixTimeResponseTO,
 * adding only the response field to what the base class carries.
 */
package com.quabetro.izdorov.model.dto.health_program;

import com.quabetro.izdorov.model.dto.UnixTimeResponseTO;

public class HealthProgramResponseMedMetaDataTO extends UnixTimeResponseTO {

    private HealthProgramMedAllMetadataTO response;

    public HealthProgramResponseMedMetaDataTO() {
        super();
    }

    public HealthProgramMedAllMetadataTO getResponse() {
        return response;
    }

    public void setResponse(HealthProgramMedAllMetadataTO response) {
        this.response = response;
    }
}
