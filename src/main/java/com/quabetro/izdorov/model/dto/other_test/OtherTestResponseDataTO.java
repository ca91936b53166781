/*
 * Response wrapper that adds a list of OtherTestTO, held under the name response, to whatever
 * UnixTimeResponseTO already carries.
 */
package com.quabetro.izdorov.model.dto.other_test;

import com.quabetro.izdorov.model.dto.UnixTimeResponseTO;

import java.util.List;

public class OtherTestResponseDataTO extends UnixTimeResponseTO {
    private List<OtherTestTO> response;

    public List<OtherTestTO> getResponse() {
        return response;
    }

    public void setResponse(List<OtherTestTO> response) {
        this.response = response;
    }
}
