/*
 * Application subclass that adds nothing beyond the default start-up.
 */
package com.evvaria.application;

import android.app.Application;

public class QLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
