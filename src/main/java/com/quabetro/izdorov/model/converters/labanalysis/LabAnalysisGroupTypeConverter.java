/*
 * Turns downloaded analysis type descriptions into group type entities, each holding one localized
 * name record for the requested locale, with both sides of that relation set.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisTypeTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisGroupTypeConverter {
    /**
     * Keeps the input order and returns null instead of a partial list if any item converts to
     * null, the same as the other list converters here.
     */
    public static List<LabAnalysisGroupTypeE> getLATypeList(List<LabAnalysisTypeTO> fromList, LocaleType locale) throws SQLException {
        List<LabAnalysisGroupTypeE> result = new ArrayList<>();
        for (LabAnalysisTypeTO from : fromList) {
            LabAnalysisGroupTypeE item = getLAType(from,locale);
            if(item == null) {
                result = null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * The localized record is always created active and uses the same server id as the entity.
     * Linking it back to result and adding it to the entity's list sets the relation in both
     * directions.
     */
    public static LabAnalysisGroupTypeE getLAType(LabAnalysisTypeTO from,LocaleType locale) throws SQLException {
        LabAnalysisGroupTypeE result = new LabAnalysisGroupTypeE();
        result.setGroupTypeId(from.getId());
        result.setLocalizedAnalysisGroupTypes(new ArrayList<LabAnalysisGroupTypeLocE>());
        LabAnalysisGroupTypeLocE locGroupType = new LabAnalysisGroupTypeLocE(from.getId(),from.getName(),true,locale);
        locGroupType.setAnalysisGroupType(result);
        result.getLocalizedAnalysisGroupTypes().add(locGroupType);
        return result;
    }
}
