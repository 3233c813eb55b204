// Stand-in for Umeng's update SDK: told how the download of a new version goes (end: 1 and the file, or 0 and null).
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
