/*
 * Converts a user's lab test results between the server transfer form and local entities. Inbound,
 * each result is bound to the current user and to its stored analysis definition. Its value is
 * then read by analysis type: parsed as a number and matched to a reference group, compared with
 * the binary positive value, or looked up among the qualitative values to get a marker. A missing
 * definition or group records the definition id for sync and throws MetaExpiredByIDExeption.
 * Outbound, getTO groups results into tests by date.
 */
package com.quabetro.izdorov.model.converters.labanalysis;

import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.lab_analysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.lab_analysis.AnalysisTestTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserLabAnalysisConverter {
    /**
     * The user is read once from the current session's user id and shared by every converted
     * result. Results keep input order, and one failure aborts the whole list.
     */
    public static List<UserLabAnalysisE> getUserLAList(List<AnalysisInstanceTO> fromList) throws SQLException, MetaExpiredException, MetaExpiredByIDExeption {
        List<UserLabAnalysisE> result = new ArrayList<>();
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        for (AnalysisInstanceTO to : fromList) {
            UserLabAnalysisE item = getULA(to,user);
            result.add(item);
        }
        return result;
    }

    public static UserLabAnalysisE getULA(AnalysisInstanceTO from,UserE user) throws SQLException, MetaExpiredException, MetaExpiredByIDExeption {
        UserLabAnalysisE result = new UserLabAnalysisE();
        // Inactive server records become locally deleted ones, and received data is marked with
        // SYNC status.
        result.setDeleteFlag(!from.getActive());
        result.setDate(from.getDate());
        result.setUser(user);
        result.setSyncStatus(SyncStatus.SYNC);
        LabAnalysisE parent = LabAnalysisEDao.getLAByUID(from.getAnalysisParamDefinitionId());
        if(parent == null) {
            HPRuntimeModel.getInstance().setLabAnalysisIdForSync(from.getAnalysisParamDefinitionId());
            throw new MetaExpiredByIDExeption();
        }

        result.setAnalysis(parent);
        // A null value leaves numeric value, string value, marker and group unset.
        if(parent != null && from.getValue() != null){
            switch (parent.getAnalysisType()){
                case QN:{
                    // A non-numeric value throws NumberFormatException here. The number is set
                    // before selectLAGroup, which receives both the user and this result.
                    result.setNumValue(Double.parseDouble(from.getValue()));
                    LabAnalysisGroupE group = HPController.selectLAGroup(user,result);
                    // No matching reference group is treated like outdated metadata, so the
                    // definition id is queued for resync.
                    if(group == null){
                        HPRuntimeModel.getInstance().setLabAnalysisIdForSync(from.getAnalysisParamDefinitionId());
                        throw new MetaExpiredByIDExeption();
                    }
                    result.setGroup(group);
                } break;
                case BN :{
                    result.setStrValue(from.getValue());
                    // The marker is true only when the value exactly equals the analysis' positive
                    // value, as a case-sensitive string comparison.
                    result.setMarker(parent.getpV().equals(from.getValue()));
                } break;
                case QL:{
                    LabAnalysisValueE value = LabAnalysisValueEDao.getLAValueByAliasAndLA(from.getValue(),parent);
                    // An alias not found among the stored values leaves the marker null, while the
                    // raw string is still kept.
                    result.setMarker(value != null?value.getMarker():null);
                    result.setStrValue(from.getValue());
                } break;
            }
        }
        return result;
    }

    /**
     * Expects the list ordered by date, because a new test starts whenever an item's date differs
     * from the previous one. Dates D1, D1, D2 give two tests, while D1, D2, D1 give three. Each
     * test takes its type id from the group type of the first item in its run.
     */
    public static List<AnalysisTestTO> getTO(List<UserLabAnalysisE> userLabAnalysisList,boolean deleteFlag){
        AnalysisTestTO test = null;
        Date selectDate = null;
        List<AnalysisTestTO> result = new ArrayList<>();
        List<AnalysisInstanceTO> instanceListTO = new ArrayList<>();
        for (UserLabAnalysisE item : userLabAnalysisList){
            if(selectDate == null || !selectDate.equals(item.getDate())){
                if(test != null) result.add(test);
                selectDate = item.getDate();
                test = new AnalysisTestTO();
                if(item.getAnalysis().getGroupType() != null)
                    test.setAnalyseTypeId(item.getAnalysis().getGroupType().getGroupTypeId());
                instanceListTO = new ArrayList<>();
                test.setDate(DateUtil.initDateEx(selectDate));
                test.setAnalysisInstanceList(instanceListTO);
            }
            // Only items whose delete flag equals the argument are exported. A filtered-out item
            // still opens a new test, so a test can end up with an empty instance list.
            if(item.getDeleteFlag() == deleteFlag){
                // A numeric value takes precedence over a string value, and items with neither are
                // skipped.
                if(item.getNumValue() != null)
                    instanceListTO.add(new AnalysisInstanceTO(item.getAnalysis().getAnalysisId(),String.valueOf(item.getNumValue())));
                else if(item.getStrValue() != null)
                    instanceListTO.add(new AnalysisInstanceTO(item.getAnalysis().getAnalysisId(),item.getStrValue()));
            }

        }
        // Adds the last open test; an empty input gives an empty list.
        if(test != null) result.add(test);
        return result;
    }
}
