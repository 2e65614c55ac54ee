package com.calledor.consultant.util;

public class Constant {
    /** The app's server. Network sends its requests to the consultant.server setting when one is given. */
    public static final String SERVER = "https://www.company.example/";
    public static final String WX_APP_ID = "wx0c1d2e3f4a5b6c7d";

    public static final String STORE_ORIGIN_LAUNCH_ACTIVITY = "origin_launch_activity";
    public static final String STORE_HASGUIDE = "has_guide";
    public static final String APP_PRIVICY_STATE = "app_privicy_state";
    public static final String USER_PROTOCOL_VERSION = "user_protocol_version";

    /** Update types the server answers; 0 means no update. */
    public static final int SERVER_UPDATE_NORMAL = 1;
    public static final int SERVER_UPDATE_FORCE = 2;

    public static final int INTENT_REQUEST_READ_PHONE_STATE = 1001;
}
