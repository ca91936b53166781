package com.quabetro.izdorov.utils;

/**
 * Build-level settings of the application.
 */
public class AppUtils {

    /**
     * Backend environments. The index selects the matching entry of the server_type, server_url
     * and shop_url* arrays.
     */
    public enum AppServerType {
        PRODUCTION(0);

        private final int index;

        AppServerType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The backend this build talks to.
     */
    private static final AppServerType APP_SERVER_TYPE = AppServerType.PRODUCTION;

    public static AppServerType getAppServerType() {
        return APP_SERVER_TYPE;
    }
}
