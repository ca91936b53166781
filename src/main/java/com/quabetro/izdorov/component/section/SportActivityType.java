/*
 * Three sport activity levels, each with a Long code from 0 to 2 and a localized label resource.
 */
package com.quabetro.izdorov.component.section;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

/**
 * Sport type activity
 */
public enum SportActivityType {
    TYPE_1(0l, R.string.sport_activity_type_level_0),
    TYPE_2(1l, R.string.sport_activity_type_level_1),
    TYPE_3(2l, R.string.sport_activity_type_level_2);

    private Long value;
    private int strId;

    private SportActivityType(Long value, int typeId) {
        this.value = value;
        this.strId = typeId;
    }

    public Long getValue() {
        return value;
    }

    public String getStrValue() {
        // The label is resolved at call time through the application's resources.
        return HPApplication.getInstance().getString(strId);
    }

    /**
     * Int codes 0, 1 and 2 map to TYPE_1, TYPE_2 and TYPE_3. Any other code, such as 5 or -1,
     * falls back to TYPE_1.
     */
    public static SportActivityType getSportActivityType(int value) {
        SportActivityType type;
        switch (value) {
            case 0:
                type = TYPE_1;
                break;
            case 1:
                type = TYPE_2;
                break;
            case 2:
                type = TYPE_3;
                break;
            default:
                type = TYPE_1;
        }
        return type;
    }
}
