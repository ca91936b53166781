/*
 * Holds a lab parameter definition in three typed slots: quantitative, qualitative and binary.
 * Each slot stays null until its setter runs.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

public class LabAnalysisParamDefinitionTO {

    /**
     * The field names start with a capital letter, so each setter assigns its field without this.,
     * because the lowercase parameter name differs in case.
     */
    private LabAnalysisQuantitativeTO Quantitative;

    private LabAnalysisQualitativeTO Qualitative;

    private LabAnalysisBinaryTO Binary;

    public LabAnalysisParamDefinitionTO() {
    }

    public LabAnalysisQuantitativeTO getQuantitative() {
        return Quantitative;
    }

    public void setQuantitative(LabAnalysisQuantitativeTO quantitative) {
        Quantitative = quantitative;
    }

    public LabAnalysisQualitativeTO getQualitative() {
        return Qualitative;
    }

    public void setQualitative(LabAnalysisQualitativeTO qualitative) {
        Qualitative = qualitative;
    }

    public LabAnalysisBinaryTO getBinary() {
        return Binary;
    }

    public void setBinary(LabAnalysisBinaryTO binary) {
        Binary = binary;
    }

}
