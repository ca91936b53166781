/*
 * Wheel picker over all other-examination categories for the current locale. getData marks the
 * category already held in the runtime model for add or edit, matching by uId rather than id.
 * Confirming a choice keeps the item here for its label and writes the category looked up by id
 * and locale back to the runtime model.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WheelDataOtherTest extends WheelData {

    private WheelItemData wheelItemData;

    @Override
    public List<WheelItemData> getData() throws SQLException {
        List<WheelItemData> result = new ArrayList<>();

        // The DAO result is cast to ArrayList, so any other List implementation fails with
        // ClassCastException.
        List<OtherExaminationCategoryLocE> list =
                (ArrayList) OtherExaminationCategoryLocEDao.getAllItems(HPModel.getInstance().getLocaleType());

        // An empty list yields null rather than an empty result; a null list from the DAO would
        // throw NullPointerException here.
        if (list.size() > 0) {

            // i counts only named items so it matches the index in result; with names [A, null,
            // C], C gets position 1.
            int i = 0;
            for (OtherExaminationCategoryLocE item : list) {

                if (item.getName() != null) {
                    result.add(new WheelItemData(item.getId(), item.getName()));
                    // There is no break, so if several items share the uId the last one sets the
                    // position; with no match the earlier position is kept.
                    if (HPRuntimeModel.getInstance().getSelectOTCategoryLocForAddOrEdit() != null &&
                            item.getuId().equals(HPRuntimeModel.getInstance().
                                    getSelectOTCategoryLocForAddOrEdit().getuId())) {
                        setSelectItemPosition(i);
                    }
                    i ++;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void positiveAction(WheelItemData data) throws SQLException {
        wheelItemData = data;
        HPRuntimeModel.getInstance().setSelectOTCategoryLocForAddOrEdit(
                OtherExaminationCategoryLocEDao.
                        getItemByIdAndLocale(data.getId(), HPModel.getInstance().getLocaleType()));
    }

    @Override
    public int getTitle() {
        return R.string.activity_title_select_test;
    }

    @Override
    public String getSelectItemName() {
        return wheelItemData != null ? wheelItemData.getValue() : super.getSelectItemName();
    }
}
