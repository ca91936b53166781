package com.quabetro.izdorov.model.dto.health_program;

import com.quabetro.izdorov.model.dto.BaseTO;

/**
 * A medicament of the catalogue. ownerId is set for a medicament a user made, and showForAll
 * tells whether it is shown to other users. shopId links it to the shop's product.
 */
public class HealthProgramMetaItemTO extends BaseTO {

    private Long categoryId;

    private String name;

    private String manufactureName;

    private Long ownerId;

    private Boolean showForAll;

    private Long shopId;

    public HealthProgramMetaItemTO() {
        super();
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Boolean getShowForAll() {
        return showForAll;
    }

    public Long getShopId() {
        return shopId;
    }
}
