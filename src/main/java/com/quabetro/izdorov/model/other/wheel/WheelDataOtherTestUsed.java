/*
 * Wheel picker over the other-examination categories the current user has used, headed by an
 * all-tests entry with id -1. getData selects the position of the category chosen in the runtime
 * model, and confirming a choice writes the looked-up category back there.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WheelDataOtherTestUsed extends WheelData {

    @Override
    public List<WheelItemData> getData() throws SQLException {
        List<WheelItemData> result = new ArrayList<>();
        // The -1 entry occupies index 0, so real categories start at index 1.
        result.add(new WheelItemData(-1L,
                HPApplication.getInstance().getResources().getString(R.string.all_tests)));

        List<WheelItemData> list = OtherExaminationCategoryLocEDao.
                getUsedGroupsByLocaleAndUser(UserEDao.findCurrent(),
                        HPModel.getInstance().getLocaleType());

        // Throws NullPointerException if the DAO returns null.
        result.addAll(list);

        OtherExaminationCategoryLocE selectCategory = HPRuntimeModel.getInstance().getSelectOECategoryLoc();
        if (selectCategory != null) {
            int listId = 0;
            // Matches by id, unlike WheelDataOtherTest, which compares uId; the header is counted,
            // so the second category gets position 2. Without a match the earlier position is
            // kept.
            for (WheelItemData item : result) {
                if (item.getId().equals(selectCategory.getId())) {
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
        HPRuntimeModel.getInstance().setSelectOECategoryLoc(
                OtherExaminationCategoryLocEDao.getItemByIdAndLocale(data.getId(),HPModel.getInstance().getLocaleType()));
    }

    @Override
    public int getTitle() {
        return R.string.activity_title_select_test_and_date;
    }
}
