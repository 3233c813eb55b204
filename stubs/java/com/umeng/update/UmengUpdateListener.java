// Stand-in for Umeng's update SDK: told the result of an update check (0 newer, 1 none, 2 no Wi-Fi, 3 network error).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
