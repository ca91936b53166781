package com.quabetro.izdorov.model.other.wheel;

/**
 * One row of a wheel picker: the id of the item and the text shown.
 */
public class WheelItemData {

    private Long id;
    private String value;

    public WheelItemData(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
