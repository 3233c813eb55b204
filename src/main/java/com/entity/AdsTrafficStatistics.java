/*
 * Exposes native traffic-control methods from the VpnRouter library through one lazily created
 * object. The static block loads the library when the class is initialized, so it is in place
 * before any native method runs. Callers get the object from singleTrafficStatistics and then pass
 * it app additions, updates and removals by uid, traffic limits, sleep windows, screen state and
 * whitelist changes.
 */
package com.entity;

public class AdsTrafficStatistics  {
    private static AdsTrafficStatistics sAdsTrafficStatistics = null;

    private AdsTrafficStatistics() {
		
    }

    public static AdsTrafficStatistics singleTrafficStatistics() {
		if (sAdsTrafficStatistics == null) {
			sAdsTrafficStatistics = new AdsTrafficStatistics();
		}
        return sAdsTrafficStatistics;
	}

    public native void gprsManager(boolean on);

    public native void notifyAddItem(int uid, String type, String name);

    public native void notifyUpdateItem(int uid, int wifiFlag, boolean gprsFlag);

    public native void notifyDeleteItem(int uid);

    public native void setClearDay(int clearDay);

    public native void openSwitchs(boolean iseffect, int stgPrior);

    public native String setMaxTrafficValue(int type, int value);

    public native void recalibrateGPRS(int type, int value);

    public native String getUsedTraffic();
    
    public native String getTodayUsedTraffic();

    public native String getTodayWaringTraffic();

    public native void openSleepModel(boolean iseffect, String beginTime,
            String endTime);

    public native void setNetworkType(int stgPrior);

    public native void notifyScreenState(int isScreenOn);

    public native void AdsProtect();// 流氓软件保护

    public native void notifyUpdateDB();

    public native void lock();

    public native void unlock();

    public native void updateWhiteList(boolean iseffect, int uid);
    
    static{
        // If the library cannot be found, UnsatisfiedLinkError is thrown while the class
        // initializes, so no instance can be obtained.
        System.loadLibrary("VpnRouter");
    }
}
