/*
 * Shared constants for the app. They hold preference key names, relative server paths, web page
 * addresses, and integer codes for network type, list kind, sort mode and menu events. The
 * relative paths have no leading slash, matching Server_url, which ends in one. Each key string is
 * the stored name itself, so renaming a constant is harmless, but changing its text loses values
 * saved under the old text.
 */
package com.utils;

public class Constants {
	
	//SLEEP_WHITELIST对应黑名单 PROTECT_WHITELIST对应白名单
	public static final int SLEEP_WHITELIST = 0;
	public static final int PROTECT_WHITELIST = 1;
	
	/**
	 * TOKEN and Key_Token hold the same text, so a lookup through either name reads the same
	 * entry.
	 */
	public static final String TOKEN = "token";
	public static final String TOKEN_AUTH = "token/auth";
	/**
	 * Both queries end in "phone=", so the caller appends the number directly after the equals
	 * sign.
	 */
	public static final String PACKAGE_SERACH = "package_available?phone=";
	public static final String WHERE_PHONE = "wherephone?phone=";

	public static final String Server_url = "https://flow.appsite.example/billion/";


	public static final String passString ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCPem8nKmhzOtgzcDErgQ+gMIFvxVh6tqSQJhyXNh0f/BTDhX/hNoUJAZwyiBOaJC9ej/zzt4+Vx9GYMfusYry5UnuSORyyiv6BkRt4X76xtUMsYg1GafI/nGh42kSwL+EqVZorarLWG1+g6LDV1zBNZxNf5FJ3FrTQqUNqXGSdQIDAQAB";

	public static final String HELP_PATH_VALUE = "http://m.appsite.example/help/faq.html"; //帮助路径
	public static final String INFORMATION_PATH_VALUE = "http://m.appsite.example/active/activityCenter.html";//资讯路径
	public static final String VPN_HELP_PATH= "vpnpath";
	public static final String VPN_HELP_PATH_VALUE = "http://m.appsite.example/help/detailsVPN2.html";//VPN帮助路径
	public static final String DBINITFINISHED = "databaseinit";//数据库初始化完成
	public static final String TOTALRATE = "TOTALRATE";//月总流量
	public static final String USEDRATE = "USEDRATE";
	
	
	public static final int WIFI = 1;
	public static final int MOBILENET = 2;
	
	public static final String ON ="on";
	public static final String OFF ="off";
	
	public static final String RATESUPERSET="ISOPENSUPERSET";//判断是否开启超出限制流量时是否自动开启广告过滤
	public static final String FILTER_STOP = "com.adsafe.filterstop";//广告过滤后客户端自动关闭,
	
	public static final String EXITTING = "exit";
	public static final String ENSURECLOSE= "ensureclose";
	
	public static final String VERSION = "ads_version";
	//是否是第一次发布的版本
	public static final int First_Publish = 0;
	
	/**
	 * The suffixes in these key texts are part of the key. Editing them starts from an empty
	 * entry, because values saved under the old text are no longer found.
	 */
	public static final String ISROOT="root_2.5";
	public static final String ISFIRSTINSTALL="isfirstinstall1111";
	public static final String simLocationIsShanghai = "simLocationIsShanghai";
	
	public static final int UpdateRecentCode = 5000; // 立即更新
	
	public static final String ISFIRSTOPENRATE = "ISFIRSTOPENRATE";
	public static final String Key_Token = "token";
	
	/**
	 * The three sort modes take 0 to 2. SORT_TYPE is the key name under which a mode is kept.
	 */
	public static final int SORT_BY_MOUTH = 0;
	public static final int SORT_BY_WEEK = 1;
	public static final int SORT_BY_DAY = 2;//按照天展示
	public static final String SORT_TYPE = "sortType";
	
	//流量新功能需求需要新数据存放表示
	public static final String ORDER="orders";

	/**
	 * The event codes skip 2, and no constant here uses that value.
	 */
	public static final int EVENT_SETTING = 0;
	public static final int EVENT_UPDATE = 1;
	public static final int EVENT_HELPER = 3;
	public static final int EVENT_ABOUTUS = 4;

	public static final String BUY_NEW_FLAG_NEED_SHOW="buy_new_flag_need_show";

	public static final String ORDER_NEW_FLAG_NEED_SHOW="order_new_flag_need_show";

	public static final String NEW_FLAG_NEED_SHOW="new_flag_need_show";

	public static final String NEED_SHOW_AIQIYI_DIALOG="need_show_aiqiyi_dialog";
	public static final String NEED_SHOW_WARING_DIALOG="need_show_waring_dialog";
	public static final String clearCache="clear_cache";
	
	//活动相关
	public static final String has_active     = "has_active";
	/**
	 * Unlike the other active_ names, which are key strings, active_server holds a full address.
	 */
	public static final String active_server  = "http://phone-cdn.appsite.example/adscdn/activity.ashx";
	public static final String active_jmp_url = "active_jmp_url";;
	public static final String active_update_time = "active_update_time";
	public static final String active_bg_url = "active_bg_url";
	public static final String active_bg_download_finished = "active_bg_download_finished";
	public static final String active_bg_name = "active_bg";
	/**
	 * With a slash at each end, this segment joins a base directory and a file name with no added
	 * separators.
	 */
	public static final String image_path = "/image/";   //相对目录
									
}
