package com.quabetro.izdorov.model.dto.other_test;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * A category of other examinations, named in the requested language.
 */
public class OtherTestCategoryTO extends BaseTO {

    private String name;

    public OtherTestCategoryTO() {
        super();
    }

    public String getName() {
        return name;
    }
}
