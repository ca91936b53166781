/*
 * Abstract base for wheel pickers: subclasses supply the items, a title string resource id and the
 * action run when a choice is confirmed, while this class keeps the selected position, which
 * starts at 0.
 */
package com.quabetro.izdorov.model.other.wheel;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

import java.sql.SQLException;
import java.util.List;

public abstract class WheelData {


    private int selectItemPosition;

    public abstract List<WheelItemData> getData() throws SQLException;

    public abstract void positiveAction(WheelItemData data) throws SQLException;

    public abstract int getTitle();

    /**
     * Default label used by subclasses when nothing is chosen; it reads the app resources, so the
     * application instance must exist.
     */
    public String getSelectItemName() {
        return HPApplication.getInstance().getResources().getString(R.string.self_def_group);

    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    public void setSelectItemPosition(int selectItemPosition) {
        this.selectItemPosition = selectItemPosition;
    }
}
