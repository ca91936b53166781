package com.quabetro.izdorov.component.container;

import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;

import java.util.Collection;

/**
 * Callback passed between screens, sections and adapters.
 */
public interface SCallback {

    void run(Object value);

    /**
     * Delivers a set of self-measurement parameters, e.g. a category chosen in a section.
     */
    void runCategory(Collection<SMParameterE> values);
}
