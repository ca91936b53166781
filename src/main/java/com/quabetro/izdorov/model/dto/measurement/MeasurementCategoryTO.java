package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.dto.BaseTO;

import java.util.List;

/**
 * A category of measurable parameters with its parameters. ownerId is set for a category a user
 * made. The category with id -1 gathers the parameters that have no category.
 */
public class MeasurementCategoryTO extends BaseTO {

    private String name;

    private Long ownerId;

    private List<MeasurementParamDefTO> params;

    public MeasurementCategoryTO() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public List<MeasurementParamDefTO> getParams() {
        return params;
    }
}
