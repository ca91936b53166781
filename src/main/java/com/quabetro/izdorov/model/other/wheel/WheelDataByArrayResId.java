/*
 * Wheel picker built from a string-array resource: items are created lazily on the first getData
 * call, each given its array index as id, and confirming a choice stores that index as the
 * selected position.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.app.HPApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WheelDataByArrayResId  extends WheelStaticData {

    private int resId;
    private int titleId;

    public WheelDataByArrayResId(int resId, int titleId) {
        super();
        this.resId = resId;
        this.titleId = titleId;
    }

    @Override
    public List<WheelItemData> getData() {
        // Loads only once; later calls return the same list.
        if (items == null) {
            initData();
        }
        return items;
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        // Ids follow array order, so for {"A", "B"} item "B" gets id 1, matching its index in
        // items.
        long i = 0;
        String[] data = HPApplication.getInstance().getResources().getStringArray(resId);
        for (String item : data) {
            items.add(new WheelItemData(i, item));
            i ++;
        }
    }

    @Override
    public void positiveAction(WheelItemData data) throws SQLException {
        // The id equals the index, so it can be used directly as the position.
        setSelectItemPosition(data.getId().intValue());
    }

    @Override
    public int getTitle() {
        return titleId;
    }

    @Override
    public String getSelectItemName() {
        // Falls back to the base label when items were never loaded or the position is out of
        // range, for example position 3 with 3 items.
        return items != null && getSelectItemPosition() >= 0 && items.size() > getSelectItemPosition() ?
                items.get(getSelectItemPosition()).getValue() : super.getSelectItemName();
    }
}
