/*
 * Same shape as the data response, but its response list holds OtherTestCategoryTO entries
 * instead, on top of the UnixTimeResponseTO fields.
 */
package com.quabetro.izdorov.model.dto.other_test;

import com.quabetro.izdorov.model.dto.UnixTimeResponseTO;

import java.util.List;

public class OtherTestResponseMetaDataTO extends UnixTimeResponseTO {
    private List<OtherTestCategoryTO> response;

    public List<OtherTestCategoryTO> getResponse() {
        return response;
    }

    public void setResponse(List<OtherTestCategoryTO> response) {
        this.response = response;
    }
}
