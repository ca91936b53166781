/*
 * Groups the entries of one medicament, named by productId, for one schedule and day as the server
 * sends them. The class has only getters, so its fields are filled by reflection, such as a JSON
 * mapper, rather than by code.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * One medicament of one schedule on one day, with its entries (one per time of day).
 */
public class ClientMedicationsItemTO {

    private Long productId;

    private String language;

    private Long unitId;

    private Long scheduleId;

    private DateEx date;

    /**
     * No default list is created, so this is null when the data carries no entries.
     */
    private List<ClientMedicationItemTO> clientMedicationItems;

    public ClientMedicationsItemTO() {
    }

    public Long getProductId() {
        return productId;
    }

    public String getLanguage() {
        return language;
    }

    public Long getUnitId() {
        return unitId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public DateEx getDate() {
        return date;
    }

    public List<ClientMedicationItemTO> getClientMedicationItems() {
        return clientMedicationItems;
    }
}
