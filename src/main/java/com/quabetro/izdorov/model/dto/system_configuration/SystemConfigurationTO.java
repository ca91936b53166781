package com.quabetro.izdorov.model.dto.system_configuration;

/**
 * Server-side switches of the app. shopEnabled turns the shop's product checks on.
 */
public class SystemConfigurationTO {

    private Boolean shopEnabled;

    public SystemConfigurationTO() {
    }

    public Boolean getShopEnabled() {
        return shopEnabled;
    }
}
