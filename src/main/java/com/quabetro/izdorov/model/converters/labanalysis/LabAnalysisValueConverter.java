/*
 * Maps the allowed answers of a qualitative analysis into value entities owned by that analysis.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisValueTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisValueConverter {
    /**
     * Preserves input order and returns null instead of a partial list when any item converts to
     * null.
     */
    public static List<LabAnalysisValueE> getLAVList(List<LabAnalysisValueTO> fromList,LabAnalysisE parent) throws SQLException {
        List<LabAnalysisValueE> result = new ArrayList<>();
        for (LabAnalysisValueTO from : fromList) {
            LabAnalysisValueE item = getLAV(from,parent);
            if(item == null) {
                result = null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Only alias and marker are copied. UserLabAnalysisConverter later looks a value up by this
     * alias to read its marker.
     */
    public static LabAnalysisValueE getLAV(LabAnalysisValueTO from,LabAnalysisE analysisE) {
        LabAnalysisValueE value = new LabAnalysisValueE();
        value.setAlias(from.getAlias());
        value.setMarker(from.getMarker());
        value.setAnalysis(analysisE);
        return value;
    }
}
