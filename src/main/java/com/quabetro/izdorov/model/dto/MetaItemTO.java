package com.quabetro.izdorov.model.dto;

/**
 * A medicament the user made on the device, sent to the server to be created there. The category
 * id is left out when the medicament has no category.
 */
public class MetaItemTO {

    private String name;

    private Long categoryId;

    public MetaItemTO() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
