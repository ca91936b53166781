/*
 * Request body of four strings with no getters, built either from explicit constructor values or
 * from current app state through getDefault.
 */
package com.quabetro.izdorov.model.dto.token;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ResourceManager;

public class TokenAuthenticationRequestTO {
    String deviceToken;
    String locale;
    String appVersion;
    String oldDeviceToken;

    public TokenAuthenticationRequestTO(String deviceToken, String oldDeviceToken, String locale, String appVersion) {
        this.deviceToken = deviceToken;
        this.locale = locale;
        this.appVersion = appVersion;
        this.oldDeviceToken = oldDeviceToken;
    }

    /**
     * Reads the session token and locale language from HPModel and the app version from a string
     * resource; the old token is null when the session token equals the fake session token, and is
     * the fake token otherwise.
     */
    public static TokenAuthenticationRequestTO getDefault() {
        return new TokenAuthenticationRequestTO(
                HPModel.getInstance().getSessionToken(),
                HPModel.getInstance().getSessionToken().equals(HPModel.getInstance().getFakeSessionToken()) ? null : HPModel.getInstance().getFakeSessionToken(),
                HPModel.getInstance().getLocale().getLanguage(),
                ResourceManager.getStringValue(R.string.server_services_appVersion));
    }

    public TokenAuthenticationRequestTO() {

    }
}
