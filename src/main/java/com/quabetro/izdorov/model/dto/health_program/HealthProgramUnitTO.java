package com.quabetro.izdorov.model.dto.health_program;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * A unit in which a medicament is taken (tablet, drop, ml, ...), with its kind in type.
 */
public class HealthProgramUnitTO extends BaseTO {

    private String type;

    private String name;

    public HealthProgramUnitTO() {
        super();
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
