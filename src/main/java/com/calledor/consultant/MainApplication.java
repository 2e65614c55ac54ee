package com.calledor.consultant;

import android.app.Application;

public class MainApplication extends Application {
    private static MainApplication s_application;

    /** The running application, set when it is created. */
    public static MainApplication getApplication() {
        return s_application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_application = this;
    }
}
