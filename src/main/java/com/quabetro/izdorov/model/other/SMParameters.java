/*
 * Pairs a self-measurement user parameter, which may be null, with a checked flag.
 */
package com.quabetro.izdorov.model.other;

import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;

public class SMParameters {

    /**
     * The false initializer is always overwritten by either constructor, so the flag reflects the
     * constructor argument.
     */
    private Boolean isChecked = false;
    private SMUserParameterE smParameter;

    /**
     * Leaves the parameter null; use the two-argument form or setSmParameter to attach one.
     */
    public SMParameters(boolean isExecute) {
        isChecked = isExecute;
        this.smParameter = null;
    }

    public SMParameters(boolean isExecute, SMUserParameterE userParameterE) {
        isChecked = isExecute;
        this.smParameter = userParameterE;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public SMUserParameterE getSmParameter() {
        return smParameter;
    }

    public void setSmParameter(SMUserParameterE smParameter) {
        this.smParameter = smParameter;
    }
}
