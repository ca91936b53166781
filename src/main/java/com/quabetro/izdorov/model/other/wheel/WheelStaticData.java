/*
 * Base for wheel pickers that keep their items in memory: getData drops the SQLException, and
 * subclasses fill items through initData.
 */
package com.quabetro.izdorov.model.other.wheel;

import java.util.List;

public abstract class WheelStaticData extends WheelData {

    protected List<WheelItemData> items;

    public abstract List<WheelItemData> getData();

    public abstract void initData();
}
