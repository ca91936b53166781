/*
 * Copies the server range groups of a quantitative analysis into group entities attached to a
 * given parent analysis.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisGroupTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisGroupConverter {
    /**
     * Converts in input order, setting the same parent on every group, and returns null rather
     * than a partial list if any conversion yields null.
     */
    public static List<LabAnalysisGroupE> getLAGList(List<LabAnalysisGroupTO> fromList, LabAnalysisE parent) throws SQLException {
        List<LabAnalysisGroupE> result = new ArrayList<>();
        for (LabAnalysisGroupTO from : fromList) {
            LabAnalysisGroupE item = getLAG(from,parent);
            if(item == null) {
                result = null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Copies limits, percentages, age bounds, gender and period unit unchanged and keeps the
     * server id as groupId. No value is checked or defaulted, so nulls pass straight through.
     */
    public static LabAnalysisGroupE getLAG(LabAnalysisGroupTO from, LabAnalysisE analysisE) {
        LabAnalysisGroupE group = new LabAnalysisGroupE();
        group.setHighLimit(from.getHighLimit());
        group.setHighPercent(from.getHighPercent());
        group.setLowLimit(from.getLowLimit());
        group.setLowPercent(from.getLowPercent());
        group.setGroupId(from.getId());
        group.setHighAgeLimit(from.getHighAgeLimit());
        group.setLowAgeLimit(from.getLowAgeLimit());
        group.setGender(from.getGender());
        group.setPeriodUnit(from.getPeriodUnit());
        group.setLabAnalysis(analysisE);
        return group;
    }
}
