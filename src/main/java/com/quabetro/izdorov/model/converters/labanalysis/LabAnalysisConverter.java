/*
 * Builds local lab-analysis entities for one locale from downloaded parameter definitions. Each
 * definition carries one of three variants. getLA picks the variant that is present and resolves
 * its group type from the database. It then fills the type-specific part (range groups, allowed
 * values, or the two binary values) using the group and value converters, and attaches a single
 * localized name record. When the referenced group type is not stored locally, its id is handed to
 * the runtime model for a later sync and the conversion throws MetaExpiredByIDExeption, so
 * getLAList stops at the first such definition.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisBinaryTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisParamDefinitionTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisParamTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisQualitativeTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisQuantitativeTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupTypeEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LabAnalysisConverter {
    /**
     * Converts definitions in input order. If getLA yields null for any item, the method returns
     * null instead of a partial list. An exception from getLA propagates and discards the list
     * built so far.
     */
    public static List<LabAnalysisE> getLAList(List<LabAnalysisParamDefinitionTO> fromList,LocaleType locale) throws SQLException, MetaExpiredByIDExeption {
        List<LabAnalysisE> result = new ArrayList<>();
        for (LabAnalysisParamDefinitionTO from : fromList) {
            LabAnalysisE item = getLA(from, locale);
            if(item == null) {
                result = null;
                break;
            }
            result.add(item);
        }
        return result;
    }

    public static LabAnalysisE getLA(LabAnalysisParamDefinitionTO from,LocaleType locale) throws SQLException, MetaExpiredByIDExeption {
        LabAnalysisParamTO to;
        List<LabAnalysisGroupE> groups = new ArrayList<>();
        List<LabAnalysisValueE> values = new ArrayList<>();
        LabAnalysisE result = new LabAnalysisE();
        LabAnalysisGroupTypeE groupType = null;
        // Variant precedence is binary, then qualitative, then quantitative; the first non-null
        // one is used and any others are ignored.
        if(from.getBinary() != null) to = from.getBinary();
        else if(from.getQualitative() != null) to = from.getQualitative();
        else to = from.getQuantitative();
        // A null type id leaves the analysis without a group type rather than failing.
        if(to.getTypeId() != null){
            groupType = LabAnalysisGroupTypeEDao.getLAGroupTypeByUID(to.getTypeId()) ;
            if(groupType == null){
                // Storing the type id before throwing lets the sync logic know which metadata to
                // refresh.
                HPRuntimeModel.getInstance().setLabAnalysisIdForSync(to.getTypeId());
                throw new MetaExpiredByIDExeption();
            }
        }

        result.setAnalysisId(to.getId());
        result.setGroupType(groupType);
        // A missing order becomes 0.
        result.setOrder(to.getOrder() == null?0:to.getOrder().longValue());
        // Created before the type branches so the quantitative branch can add description and unit
        // to it.
        LabAnalysisLocE locLabAnalysis = new LabAnalysisLocE(to.getId(),to.getName(),to.getActive(),locale);
        if(to instanceof LabAnalysisQuantitativeTO){
            LabAnalysisQuantitativeTO object =  (LabAnalysisQuantitativeTO)to;
            // Example: low and high limits of 3.5 and 5.0 plus two range groups give three groups,
            // with this default group first.
            if(object.getGroups() == null || (object.getHighLimit() != null && object.getLowLimit() != null)){
                LabAnalysisGroupE group = new LabAnalysisGroupE();
                /**
                 В случае если списка интервалов нет или он есть но у анализа есть верхняя и нижняя границы
                 м должны его в любом случае добавить
                */
                group.setHighLimit(object.getHighLimit());
                group.setHighPercent(object.getHighPercent());
                group.setLowLimit(object.getLowLimit());
                group.setLowPercent(object.getLowPercent());
                // The id -1 marks this group as built from the analysis' own limits, not from a
                // server range group, which takes its id from the transfer object.
                group.setGroupId(-1L);
                group.setLabAnalysis(result);
                groups.add(group);
            }
            // Range groups get result as their parent analysis.
            if(object.getGroups() != null) groups.addAll(LabAnalysisGroupConverter.getLAGList(object.getGroups(),result));
            locLabAnalysis.setDescription(object.getComment());
            locLabAnalysis.setUnit(object.getUnit());
            result.setGroups(groups);
            result.setAnalysisType(LabAnalysisType.QN);
        }
        else if(to instanceof LabAnalysisQualitativeTO){
            // Only qualitative analyses get a value list here; the other branches never call
            // setAnalysisValues.
            if(((LabAnalysisQualitativeTO) to).getValues() != null) values.addAll(LabAnalysisValueConverter.getLAVList(((LabAnalysisQualitativeTO) to).getValues(),result));
            result.setAnalysisValues(values);
            result.setAnalysisType(LabAnalysisType.QL);
        }
        else if(to instanceof LabAnalysisBinaryTO) {
            result.setnV(((LabAnalysisBinaryTO) to).getNegativeValue());
            result.setpV(((LabAnalysisBinaryTO) to).getPositiveValue());
            result.setAnalysisType(LabAnalysisType.BN);
        }
        // The localized list holds exactly one entry, for the locale passed in, and that record
        // points back to the analysis.
        result.setLocalizedAnalysis(new ArrayList<LabAnalysisLocE>());
        locLabAnalysis.setAnalysis(result);
        result.getLocalizedAnalysis().add(locLabAnalysis);
        return result;
    }
}
