/*
 * Two genders, each with a numeric code and a localized label looked up from string resources on
 * demand.
 */
package com.quabetro.izdorov.component.section;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum GenderType {
    M(1, R.string.gender_type_male),
    F(2, R.string.gender_type_female);

    private int value;

    private GenderType(int value, int strId) {
        this.value = value;
        this.strId = strId;
    }

    private int strId;


    public int getValue() {
        return value;
    }

    public String getStrValue() {
        return HPApplication.getInstance().getString(strId);
    }

    /**
     * Maps 0 to M and 1 to F; any other number, including 2, gives null.
     */
    public static GenderType getGenderType(int value) {
        switch (value) {
            case 0:
                return M;
            case 1:
                return F;
            default:
                return null;

        }
    }
}
