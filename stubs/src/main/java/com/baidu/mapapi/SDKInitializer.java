/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served, and its map engine is not rebuilt here):
 * initialize() has nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
