/*
 * Pairs a value alias with a Boolean marker. Because the marker is boxed, it can be null as well
 * as true or false, so check it before unboxing.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

public class LabAnalysisValueTO {

    private String alias;

    private Boolean marker;

    public LabAnalysisValueTO() {
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getMarker() {
        return marker;
    }

    public void setMarker(Boolean marker) {
        this.marker = marker;
    }

}
