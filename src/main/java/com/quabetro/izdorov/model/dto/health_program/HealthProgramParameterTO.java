package com.quabetro.izdorov.model.dto.health_program;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * A parameter listed under a category of the health program.
 */
public class HealthProgramParameterTO extends BaseTO {

    private String name;

    public HealthProgramParameterTO() {
        super();
    }
}
