package com.quavenor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.obtevik.BuildConfig;

import org.json.JSONObject;

public class Helper {

	public static String m_strDataPath = null;

	private static final String CONFIG = "config";

	// 按720宽的设计稿换算成当前屏幕的像素
	public static int getdpbypx(int px, Context context) {
		int size = Math.round(px * getScWidth(context) / 720f);
		return (px > 0 && size < 1) ? 1 : size;
	}

	public static int getScWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 透明状态栏
	public static void initSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static void PrintLog(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("Helper", String.valueOf(msg));
		}
	}

	public static void WriteConfigBooleanData(Context context, String key, boolean value) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static boolean ReadConfigBooleanData(Context context, String key, boolean def) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	// 11位手机号码
	public static boolean isLegalPhoneNum(String tel) {
		return tel != null && tel.matches("^1[34578]\\d{9}$");
	}

	// 服务器回答是JSON且success不为false
	public static boolean realSuccess(String json) {
		try {
			return new JSONObject(json.trim()).optBoolean("success", true);
		} catch (Exception e) {
			return false;
		}
	}

	// 套餐回答带有packages（月结日没有）
	public static boolean judgeReal(String json) {
		try {
			return new JSONObject(json.trim()).optJSONObject("packages") != null;
		} catch (Exception e) {
			return false;
		}
	}
}
