package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdsNetworkInfo {

	private static ConnectivityManager mConnManager = null;

	public static void init(Context context) {
		mConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = mConnManager == null ? null : mConnManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// WIFI 或 MOBILENET
	public static int getNetworkType() {
		NetworkInfo info = mConnManager == null ? null : mConnManager.getActiveNetworkInfo();
		return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) ? Constants.WIFI : Constants.MOBILENET;
	}
}
