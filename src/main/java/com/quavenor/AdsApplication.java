package com.quavenor;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.utils.Constants;

public class AdsApplication extends Application {

	private static AdsApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		Helper.m_strDataPath = getApplicationInfo().dataDir;
	}

	public static AdsApplication getInstance() {
		return mInstance;
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 本地保存的token，没有时为""
	public String getNativeToken() {
		return getSharedPreferences(Constants.Key_Token, Context.MODE_PRIVATE).getString(Constants.Key_Token, "");
	}

	public void saveToken(String token) {
		getSharedPreferences(Constants.Key_Token, Context.MODE_PRIVATE).edit().putString(Constants.Key_Token, token).commit();
	}
}
