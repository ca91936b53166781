/*
 * Response envelope that adds a list of AnalysisInstanceTO values as its payload on top of the
 * UnixTimeResponseTO fields. Its constructor relies on the implicit super call.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import com.quabetro.izdorov.model.dto.UnixTimeResponseTO;

import java.util.List;

public class LabAnalysisResponseDataTO extends UnixTimeResponseTO {

    private List<AnalysisInstanceTO> response;

    public LabAnalysisResponseDataTO() {
    }

    public List<AnalysisInstanceTO> getResponse() {
        return response;
    }

    public void setResponse(List<AnalysisInstanceTO> response) {
        this.response = response;
    }

}
