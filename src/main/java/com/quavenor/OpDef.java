/*
 * Event identifiers, written as digit strings, that the shown code passes to
 * MobclickAgent.onEvent. The banner comments group them by leading range: 1000s for app lifecycle
 * and physical keys, 2000s for menus, links and dialogs, 3000 to 8000 for feature screens, and
 * 20000s for generic dialog buttons. Each constant is a separate event ID, so two names with the
 * same value would be counted as one event.
 */
package com.quavenor;

//操作定义
public class OpDef {
/**************************1000***************************************************/
	public static final String startApp = "1000";		//启动应用
	/**
	 * UMeng's download listener sends 1007 when the package download ends with result 1, and 1008
	 * when it ends with result 0.
	 */
	public static final String updateAppSuc = "1007";	//更新成功
	public static final String updateAppFailed = "1008";//更新失败
	public static final String clickPhyBack = "1009";	//单击物理back键
	public static final String clickPhyHome = "1010";	//单击物理home键

	
/**************************2000*************************************************/
	public static final String clickMenuUpdate = "2200";//单击版本更新菜单项
	public static final String clickMenuExit = "2201";	//单击退出过滤菜单项
	public static final String clickMenuCancel = "2202";//单击取消过滤菜单项
	public static final String clickPhyMenuShowMenu = "2203";	//单击物理menu键，弹出菜单
	public static final String clickPhyMenuCloseMenu = "2204";	//单击物理menu键，关闭菜单
	public static final String clickScreenToCloseMenu = "2205";	//单击屏幕关闭菜单
	public static final String clickMenuFeedback = "2206";		//单击意见反馈菜单项
	public static final String clickMenuAboutUs = "2207";		//单击关于我们菜单项
	public static final String clickMenuFilterList= "2208";		//单击拦截信息菜单项
	public static final String clickMenuShare = "2209";			//单击分享菜单项
	public static final String clickActivityShare = "2210";		//单击活动分享
	public static final String clickActivityMark = "2211";		//单击活动标记
	public static final String clickMenuMoudelChange = "2212";	//单击模式切换菜单项
	public static final String clickMenuSet = "2213";			//单击设置菜单项
	
	public static final String clickOfficalWeb = "2600";//单击官方网站
	public static final String clickWeibo = "2601";		//单击新浪微博
	public static final String clickFroum = "2602";		//单击官方网站论坛
	public static final String clickFAQ = "2603";		//单击官方网站常见问题
	
	/**
	 * These two are declared out of numeric order, with install as 2705 and open as 2704, so line
	 * order says nothing about the values.
	 */
	public static final String clickInstallApp = "2705";	//安装应用操作
	public static final String clickOpenApp = "2704";		//打开应用操作
	
/************************3000**************************************************/	
	public static final String clickHelp = "3003";//查看帮助信息
	
/************************4000**************************************************/	
	public static final String clickTrafficSet = "4002";	//单击流量设置

/***********************5000***************************************************/
	public static final String clickSmsCheck = "5003";      //点击短信校验
	public static final String openTrafficCtrl = "5001";    //打开流量管理开关
	public static final String closeTrafficCtrl = "5002";   //关闭流量管理开关
	public static final String setMouthTraffic = "5006";    //设置购买流量月
	public static final String setAccountDay = "5007";      //设置月账单日
	public static final String setHasUsedTraffic = "5008";  //设置已经使用流量值
	public static final String clickTrafficOptByTimer = "5005";// 点击定时请求的流量
	public static final String openWaringByDay = "5004";    //今日不提示复选框
	public static final String setMouthWaringValue = "5009";//设置每月流量提示值
	public static final String closeWaringByDay = "5010";   //关闭今日不提示复选框
	
	public static final String SmsCheckSucc = "5011";       //短信校验成功
	public static final String SmsCheckFaied = "5012";      //短信校验失败
	public static final String SmsCheckNoSim = "5013";      //无sim卡或服务器识别失败
	
/***********************8000***************************************************/
	public static final String enterRecharge = "8001";  //点击进入充值菜单
	public static final String clickContact = "8002";   //点击联系客服菜单	
	public static final String enterPay = "8003";  //点击购买套餐
	public static final String clickPay = "8004";
	public static final String paySucc = "8005";
	public static final String payFailed = "8006";
	public static final String enterHistory = "8007";
	public static final String alipayFailed = "8008";   //选择支付宝无效dialog
	
	/*********************20000*******************************************************/
	public static final String dialogClose = "20005";
	public static final String dialogIKnow = "20006";
	public static final String dialogDontShow = "20007";
	public static final String dialogShow = "20008";
	
/**********************提示框******************************************************/
	/**************2300****************************/	
	public static final String exitPageClickCancel = "2302";//单击取消按钮
	public static final String exitPageClickEnsure = "2303";//单击确定按钮
	
	/***************2400**************************/
	public static final String autoUpdatePageClickUpdateImm = "2402";//单击立即更新按钮
	public static final String autoUpdatePageClickLaterBtn = "2403";	//单击以后再说按钮
	public static final String autoUpdatePageCheckIgnore = "2400";		//选中忽略
	public static final String autoUpdatePageUnCheckIgnore = "2401";	//去除选中忽略
	
	/***************2500******************************************/
	//手动更新弹出的提示框
	public static final String manualUpdatePageClickUpdateImm = "2500";//单击立即更新按钮
	public static final String manualUpdatePageClickLaterBtn = "2501";	//单击以后再说按钮
}
