package com.evvaria.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.evvaria.utils.StringUtils;

public class MapApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StringUtils.setContext(this);
        SDKInitializer.initialize(this);
    }
}
