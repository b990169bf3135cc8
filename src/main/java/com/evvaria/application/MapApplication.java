/*
 * Sets up process-wide state when the app starts: StringUtils gets the application context, the
 * map SDK is initialised, the saved login is restored, and an SDKReceiver is registered for the
 * SDK's two broadcast actions.
 */
package com.evvaria.application;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.evvaria.login.LoginManager;
import com.evvaria.receiver.SDKReceiver;
import com.evvaria.utils.StringUtils;

public class MapApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StringUtils.setContext(this);
        SDKInitializer.initialize(this);
        LoginManager.getInstance().loadUserInfo(this);
        // aapt refuses the SDK's action names (they hold spaces) in the manifest, so the receiver is registered here
        IntentFilter filter = new IntentFilter("permission check error");
        filter.addAction("network error");
        // From API 33 on, a runtime receiver needs an export flag; not exported means other apps
        // cannot send it these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new SDKReceiver(), filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new SDKReceiver(), filter);
        }
    }
}
