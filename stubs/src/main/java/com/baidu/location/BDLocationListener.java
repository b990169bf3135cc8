/*
 * Stand-in for the Baidu location SDK (not served): the listener that LocationClient hands each fix to,
 * on the main looper.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
