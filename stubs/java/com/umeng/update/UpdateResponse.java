// Stand-in for Umeng's update SDK: the update check's answer about the newest version.
package com.umeng.update;

public class UpdateResponse {
	public int versionCode;
	public String version;
	public String updateLog;
	public String path;
}
