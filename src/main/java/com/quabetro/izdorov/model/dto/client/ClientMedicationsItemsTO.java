package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;

import java.util.List;

/**
 * The medication program of a span of days: the schedules, and per medicament and day the
 * entries. Every scheduleId used by an item must be among scheduleTOs.
 */
public class ClientMedicationsItemsTO {

    private List<ScheduleTO> scheduleTOs;

    private List<ClientMedicationsItemTO> clientMedicationsItems;

    public ClientMedicationsItemsTO() {
    }

    public List<ScheduleTO> getScheduleTOs() {
        return scheduleTOs;
    }

    public List<ClientMedicationsItemTO> getClientMedicationsItems() {
        return clientMedicationsItems;
    }
}
