package com.quabetro.izdorov.model.dto.other_test;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * A file attached to an examination. name is also the name of the local copy; generatedId is the
 * name the server stored the file under.
 */
public class OtherTestAttachedFileTO extends BaseTO {

    private String name;

    private String generatedId;

    public OtherTestAttachedFileTO() {
        super();
    }

    public String getName() {
        return name;
    }

    public String getGeneratedId() {
        return generatedId;
    }
}
