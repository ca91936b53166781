package com.quabetro.izdorov.model.dto.lab_analysis;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * The common part of a lab analysis parameter: its analysis type (group), its place in the type
 * and its name. The kinds (binary, qualitative, quantitative) extend it.
 */
public class LabAnalysisParamTO extends BaseTO {

    private Long typeId;

    private Integer order;

    private String name;

    public LabAnalysisParamTO() {
        super();
    }

    public Long getTypeId() {
        return typeId;
    }

    public Integer getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }
}
