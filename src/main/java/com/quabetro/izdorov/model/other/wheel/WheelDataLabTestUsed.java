/*
 * Wheel picker over the lab analysis group types the current user has used, headed by an all-tests
 * entry with id -1. getData marks the position of the group type already chosen in the runtime
 * model, and confirming a choice writes the chosen group type back there.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WheelDataLabTestUsed extends WheelData {

    @Override
    public List<WheelItemData> getData() throws SQLException {
        List<WheelItemData> result = new ArrayList<>();
        // The -1 entry sits at index 0, so real entries start at index 1.
        result.add(new WheelItemData(-1L,
                HPApplication.getInstance().getResources().getString(R.string.all_tests)));

        List<WheelItemData> list = LabAnalysisGroupTypeLocEDao.getUsedGroupsByLocaleAndUser(
                UserEDao.findCurrent(),
                HPModel.getInstance().getLocaleType());

        // Throws NullPointerException if the DAO returns null.
        result.addAll(list);

        LabAnalysisGroupTypeLocE selectGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
        if (selectGroupType != null) {
            int listId = 0;
            // Positions count the header too: if the stored type matches the second DAO entry,
            // listId is 2. Without a match the earlier position is kept.
            for (WheelItemData item : result) {
                if (item.getId().equals(selectGroupType.getId())) {
                    setSelectItemPosition(listId);
                    break;
                }

                listId ++;
            }
        }

        return result;
    }

    @Override
    public void positiveAction(WheelItemData data) throws SQLException {
        // The -1 header id is passed to the lookup like any other id.
        HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(
                LabAnalysisGroupTypeLocEDao.getItemByIdAndLocale(data.getId(),HPModel.getInstance().getLocaleType()));
    }

    @Override
    public int getTitle() {
        return R.string.activity_title_select_test;
    }
}
