/*
 * Plain data holder with a getter and setter for each field and no logic, so every field stays
 * null until its setter runs. It carries an id, a DateEx date, a unit id, a product id, a
 * ScheduleTO, a language string and two separate lists of ClientMedicationItemTO.
 */
package com.quabetro.izdorov.model.dto.medicament;

import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class MedicamentEntryListTO {
    private Long id;
    private DateEx date;
    private Long unitId;
    /**
     * Kept apart from medicationItemList below, although both hold ClientMedicationItemTO; the
     * setter stores the list the caller passes, so later changes to that list show through here.
     */
    private List<ClientMedicationItemTO> clientMedicationItemList;

    private Long productId;
    private ScheduleTO scheduleTO;
    /**
     * Separate from clientMedicationItemList; each list has its own getter and setter, and neither
     * is derived from the other.
     */
    private List<ClientMedicationItemTO> medicationItemList;
    private String language;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public List<ClientMedicationItemTO> getClientMedicationItemList() {
        return clientMedicationItemList;
    }

    public void setClientMedicationItemList(List<ClientMedicationItemTO> clientMedicationItemList) {
        this.clientMedicationItemList = clientMedicationItemList;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public ScheduleTO getScheduleTO() {
        return scheduleTO;
    }

    public void setScheduleTO(ScheduleTO scheduleTO) {
        this.scheduleTO = scheduleTO;
    }

    public List<ClientMedicationItemTO> getMedicationItemList() {
        return medicationItemList;
    }

    public void setMedicationItemList(List<ClientMedicationItemTO> medicationItemList) {
        this.medicationItemList = medicationItemList;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
