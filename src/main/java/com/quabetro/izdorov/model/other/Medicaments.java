/*
 * Holds the medicament entries grouped under one day-time label, together with a flag for whether
 * that group is expanded; the list starts empty and grows one entry at a time through
 * setMedicamentEntryItem.
 */
package com.quabetro.izdorov.model.other;

import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;

import java.util.ArrayList;
import java.util.List;

public class Medicaments {

    private String DayTime;
    /**
     * Starts as false rather than null, so getIsGroupExpand returns false until set; the setter
     * accepts null.
     */
    private Boolean isGroupExpand = false;
    private List<MedicamentEntryE> medicamentEntryList;

    public Medicaments() {
        medicamentEntryList = new ArrayList<>();
    }

    public List<MedicamentEntryE> getMedicamentEntryList() {
        return medicamentEntryList;
    }

    public void setMedicamentEntryList(List<MedicamentEntryE> medicamentEntryList) {
        this.medicamentEntryList = medicamentEntryList;
    }

    /**
     * Appends to the current list rather than replacing it; after setMedicamentEntryList(null)
     * this call throws NullPointerException.
     */
    public void setMedicamentEntryItem(MedicamentEntryE medicamentEntryItem) {
        this.medicamentEntryList.add(medicamentEntryItem);
    }

    public String getDayTime() {
        return DayTime;
    }

    public void setDayTime(String dayTime) {
        DayTime = dayTime;
    }

    public Boolean getIsGroupExpand() {
        return isGroupExpand;
    }

    public void setIsGroupExpand(Boolean isGroupExpand) {
        this.isGroupExpand = isGroupExpand;
    }
}
