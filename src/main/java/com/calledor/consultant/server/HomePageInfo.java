package com.calledor.consultant.server;

/**
 * The app's settings from the server, loaded by Initer. Field names are the server's keys.
 */
public class HomePageInfo {
    private static Setting s_setting;

    /** null until Initer has loaded the settings. */
    public static Setting getSetting() {
        return s_setting;
    }

    public static void setSetting(Setting setting) {
        s_setting = setting;
    }

    public static class Setting {
        public AdvSetting m_advSetting = new AdvSetting();
        /** Percentage of users sampled for the phone-state request. */
        public int m_phoneStateRate;
    }

    public static class AdvSetting {
        public String m_image = "";
        public String m_url = "";
        /** Seconds the ad shows. */
        public int m_duration;
    }
}
