/*
 * Wheel picker over all lab analysis group types for the current locale. Confirming a choice keeps
 * the item here for its label and pushes the matching group type, looked up by id and locale, into
 * the shared runtime model for adding or editing. It never sets the selected position, so that
 * stays at 0 unless set from outside.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WheelDataLabTest extends WheelData {

    private WheelItemData wheelItemData;

    @Override
    public List<WheelItemData> getData() throws SQLException {
        List<WheelItemData> result = new ArrayList<>();

        // The DAO result is cast to ArrayList, so any other List implementation fails with
        // ClassCastException.
        List<LabAnalysisGroupTypeLocE> list = (ArrayList) LabAnalysisGroupTypeLocEDao.getAllItems(HPModel.getInstance().getLocaleType());
        // A null list yields null instead of an empty list, so callers must handle null; items
        // without a name are skipped.
        if (list != null) {
            for (LabAnalysisGroupTypeLocE item : list) {
                if (item.getName() != null) {
                    result.add(new WheelItemData(item.getId(), item.getName()));
                }
            }
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public int getTitle() {
        return R.string.activity_title_select_test;
    }

    @Override
    public void positiveAction(WheelItemData data) throws SQLException {
        // Kept so getSelectItemName can show the chosen label without another lookup.
        wheelItemData = data;
        HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(
                LabAnalysisGroupTypeLocEDao.getItemByIdAndLocale(data.getId(), HPModel.getInstance().getLocaleType()));
    }

    @Override
    public String getSelectItemName() {
        return wheelItemData != null ? wheelItemData.getValue() : super.getSelectItemName();
    }
}
