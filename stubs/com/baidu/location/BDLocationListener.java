/*
 * Stand-in for the Baidu location SDK (a device and a location service, not rebuilt here):
 * the listener that LocationClient hands each fix to, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
