/*
 * Wheel picker over self-measurement categories for the current locale, led by a default-group
 * entry with id -1 whose label is also the base class fallback. getData selects the position of
 * the category in the runtime model. Confirming a choice keeps the chosen item and the category
 * looked up by id and locale in this object instead of the runtime model, and callers read the
 * result through getSelectItemData.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WheelDataSelfGroup extends WheelData {

    private SMCategoryLocE data;
    private WheelItemData wheelItemData;

    @Override
    public List<WheelItemData> getData() throws SQLException {
        List<WheelItemData> result = new ArrayList<>();

        List<SMCategoryLocE> locCategoryList =
                (ArrayList) SMCategoryLocEDao.getAllItems(HPModel.getInstance().getLocaleType());

        result.add(new WheelItemData(-1L,
                HPApplication.getInstance().getResources().getString(R.string.self_def_group)));

        SMCategoryLocE selectCategory = HPRuntimeModel.getInstance().getSelectSelfCategoryLoc();
        // Starts at 1 because the default entry holds index 0; it counts only named categories, so
        // it stays aligned with result.
        int i = 1;
        // A null DAO list leaves just the default entry, unlike WheelDataLabTest, which returns
        // null.
        if (locCategoryList != null) {
            for (SMCategoryLocE item : locCategoryList) {
                if (item.getName() != null) {
                    result.add(new WheelItemData(item.getId(), item.getName()));

                    // No break, so if ids repeat the last match sets the position; with no match
                    // the earlier position is kept.
                    if (selectCategory != null && selectCategory.getId().equals(item.getId())) {
                        setSelectItemPosition(i);
                    }
                    i ++;
                }
            }
        }

        return result;
    }

    @Override
    public void positiveAction(WheelItemData data) throws SQLException {
        wheelItemData = data;
        // Choosing the default entry looks up id -1 like any other.
        this.data = SMCategoryLocEDao.getItemByIdAndLocale(data.getId(), HPModel.getInstance().getLocaleType());
    }

    @Override
    public int getTitle() {
        return R.string.activity_title_select_category;
    }

    @Override
    public String getSelectItemName() {
        return wheelItemData != null ? wheelItemData.getValue() : super.getSelectItemName();
    }

    /**
     * Null until positiveAction has run.
     */
    public SMCategoryLocE getSelectItemData() {
        return data;
    }
}
