package com.quabetro.izdorov.model.dto.measurement;

/**
 * A measurable parameter (pulse, weight, ...). privacyConfiguration carries the owner of a
 * parameter a user made; the catalogue's own parameters have none. A parameter without a
 * category has no categoryId.
 */
public class MeasurementParamDefTO {

    private Long id;

    private String name;

    private String unit;

    private String comment;

    private Boolean calculable;

    private Long categoryId;

    private PrivacyConfigurationTO privacyConfiguration;

    public MeasurementParamDefTO() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getComment() {
        return comment;
    }

    public Boolean getCalculable() {
        return calculable;
    }

    public void setCalculable(Boolean calculable) {
        this.calculable = calculable;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public PrivacyConfigurationTO getPrivacyConfiguration() {
        return privacyConfiguration;
    }

    /**
     * Who a user-made parameter belongs to.
     */
    public static class PrivacyConfigurationTO {

        private Long ownerId;

        public PrivacyConfigurationTO() {
        }

        public Long getOwnerId() {
            return ownerId;
        }
    }
}
