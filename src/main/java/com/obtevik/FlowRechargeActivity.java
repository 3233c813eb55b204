/*
 * Lets a user enter or pick a mobile number, looks it up on the server, lists the data packages
 * that number can buy, and starts payment for the chosen one. A TextWatcher regroups typing in the
 * number field as 3-4-4, and once 11 digits are present checkPhoneNum runs, followed by
 * requestPackagesInfo. requestPackagesInfo first makes sure a server token is valid through
 * checkToken or getToken. The callbacks share requestState and tokenIsOk, so a package request
 * that is waiting on the token resumes when the token arrives. parsePackagesInfo fills the slow
 * and fast lists behind the radio buttons, and generateOrderInfo builds signed order JSON for
 * PayActivity, whose result adds the number to the RECENT table used for auto-completion.
 */
package com.obtevik;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.adapter.AutoCompleteTextAdapter;
import com.adapter.RechargeAdapter;
import com.alipay.RSACoder;
import com.entity.PackageInfo;
import com.entity.RecentInfo;
import com.entity.DatabaseHelper;
import com.quavenor.AdsApplication;
import com.quavenor.Helper;
import com.quavenor.OpDef;
import com.quavenor.UMeng;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class FlowRechargeActivity extends SlidingFragmentActivity implements View.OnClickListener, Handler.Callback,
		Setting.Listener {

	/**
	 * Base for every request; /wherephone, /package_available, /token/auth and /token are appended
	 * to it.
	 */
	private static final String SERVER_URL = "https://flow.recharge.example/billion";
	/**
	 * Base64 public key passed to RSACoder.encryptByPublicKey to build every "sign" value sent by
	 * checkToken, getToken and generateOrderInfo.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCPem8nKmhzOtgzcDErgQ+gMIFvxVh6tqSQJhyXNh0f/BTDhX/hNoUJAZwyiBOaJC9ej/zzt4+Vx9GYMfusYry5UnuSORyyiv6BkRt4X76xtUMsYg1GafI/nGh42kSwL+EqVZorarLWG1+g6LDV1zBNZxNf5FJ3FrTQqUNqXGSdQIDAQAB";

	/*   菜单栏  */
	private RelativeLayout back_btn_rl;    //点击过度区域
	/**
	 * Static, so it holds the menu of the last created instance; assigned in initLeftMenu and
	 * toggled from onClick.
	 */
	public static SlidingMenu menu;  //侧滑栏
	/*————————————*/

	private static final String[] prefixStr = {"12580", "17951", "12593", "17911", "17909", "17969"};
	
	/**
	 * Replaced by a new object on each onMenuUpdate call.
	 */
	public static UMeng mSetUm = null; // 友盟更新

	/**
	 * Set in onCreate, so getFlowRechargeActivity returns the most recently created instance, or
	 * null before any exists.
	 */
	private static FlowRechargeActivity flowRechargeActivity = null;

	/**
	 * Values of requestState, which starts at -1 (no package request yet). PREPARE means a package
	 * request is waiting for a token, RUN means /package_available is in flight, and COMPLETE
	 * means it has answered.
	 */
	private static final int REQUEST_PREPARE = 0;
	private static final int REQUEST_RUN= 1;
	private static final int REQUEST_COMPLETE = 2;


	private RelativeLayout title_bar_rl = null;
	private RelativeLayout order_history_rl = null;
	private RelativeLayout btn_phone_book_rl = null;
	private LinearLayout recharge_ll = null;
	private LinearLayout.LayoutParams titlebar_params = null;
	private LinearLayout.LayoutParams ll_params = null;
	private RelativeLayout.LayoutParams rl_params = null;
	private ImageView btn_order_history = null;
	private ImageView btn_phone_book = null;
	private ImageView new_point = null;
	private ImageView load_bg = null;
	private ImageView loading_progress = null;
	
	private AutoCompleteTextView phone_num_edit = null;

	private TextView locale_tx = null;
	private TextView recharge_tip = null;
	private TextView problem = null;
	private TextView commissioner_qq = null;
	
	private RadioButton rbtn_slow = null;
	private RadioButton rbtn_fast = null;

	
	private RechargeAdapter mAdapter = null;

	/**
	 * Filled by parsePackagesInfo and shown through mAdapter; generateOrderInfo indexes whichever
	 * list matches the checked radio button.
	 */
	private List<PackageInfo> fast_list_package = new ArrayList<PackageInfo>();
	private List<PackageInfo> slow_list_package = new ArrayList<PackageInfo>();

	private ListView package_list = null;

	private View divider_up = null;
	private View divider_down = null;
	private View divider_down1 = null;
	private View divider_down2 = null;

	/**
	 * True from onCreate until the first onWindowFocusChanged, which sizes the title bar once.
	 */
	private boolean isCreate = false;
	/**
	 * Separator put between digit groups; the watcher strips spaces before regrouping, so it must
	 * stay a space.
	 */
	private String splitCharacter = " ";
	private InputMethodManager imm = null;
	
	/**
	 * Reentrancy guard for the TextWatcher. onTextChanged clears it before calling setText, and
	 * the nested callback that setText fires sees false, sets it back and returns without
	 * formatting again.
	 */
	private boolean isFirst = true;
	/**
	 * Recorded in beforeTextChanged only outside the watcher's own setText. mAfter is the number
	 * of characters being inserted (0 for a deletion) and beforeChangeLen is the text length
	 * before the edit; both steer cursor placement.
	 */
	private int mAfter = 0;
	private int beforeChangeLen = 0;

	/**
	 * Shared client for the two GET lookups; onCreate sets its cache expiry to 0 so repeated
	 * lookups of the same number reach the server.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	private Handler mHandler = null;
	/**
	 * In-memory copy of the RECENT table behind autoAdapter, kept in step with the database by
	 * initRecentList, updateRecentTable and the clear-history item.
	 */
	private ArrayList<RecentInfo> mOriginalValues = new ArrayList<RecentInfo>();
	private AutoCompleteTextAdapter autoAdapter = null;
	/**
	 * Digits-only number last accepted by checkPhoneNum and rewritten by parsePackagesInfo; used
	 * for the package request, the order and the RECENT name lookup.
	 */
	public String mPhoneNumber = "";

	/**
	 * Location followed by carrier name from the package response, shown in locale_tx and stored
	 * with the number in RECENT.
	 */
	private String mLocalString = "";
	private LinearLayout flow_content;
	private ImageView ending_month;
	private ObjectAnimator objectAnimator = null;
	/**
	 * Set true once a token check or fetch succeeds; while it is true, requestPackagesInfo fetches
	 * packages without another check.
	 */
	private boolean tokenIsOk = false;
	/**
	 * One of the REQUEST_ constants, or -1 before any package request.
	 */
	private int requestState = -1;
	private Bitmap ending_month_pic = null;
	private ImageView newMenu = null;
	private boolean keyBoard = false;
	Bitmap bitmap = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_recharge_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		httpUtils.configDefaultHttpCacheExpiry(0);
		isCreate = true;
		Helper.initSystemBar(this);// 透明状态栏
		setFlowRechargeActivity(this);
		Setting.getInstance().regiesterListener(this);
		
		MobclickAgent.onEvent(this, OpDef.enterRecharge);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.update(this);
	    // The menu is set up before initViews, but its above-canvas transformer calls rotateView,
	    // which uses newMenu; this works only because initViews runs before the first draw.
	    initLeftMenu();
		initViews();
		
		if(mHandler == null){
			mHandler = new Handler(this);			
		}
		// Runs at launch while requestState is -1, so a successful check only sets tokenIsOk and
		// does not fetch packages.
		checkToken();
		
	}
	/**
	 * 侧滑栏，
	 */
	private void initLeftMenu() {
		System.out.println("侧滑栏");
		// Source image that rotateView rotates on every menu frame, so it must stay unrecycled
		// while the menu can move.
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.slidingmenu);
		Fragment menuLeftFragment = new MenuLeftFragment();  // 创建侧滑的实例
		setBehindContentView(R.layout.leftmenu); // 设置左侧滑出来的界面
		getSupportFragmentManager().beginTransaction().replace(R.id.leftmenu_frame, menuLeftFragment).commit();
		menu = getSlidingMenu();  //定义侧滑栏
		menu.setMode(SlidingMenu.LEFT);   // 从左侧滑动出来
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);  //侧滑可手势返回
		menu.setFadeEnabled(true);
		// The behind offset is the screen width minus Helper.getdpbypx(510, this), which is how
		// much of the content stays visible when the menu is fully open.
		int offset_slidingmenu = (Helper.getScWidth(this)-Helper.getdpbypx(510, this));
		menu.setBehindOffset(offset_slidingmenu);
		menu.setFadeDegree(1.0f);
		menu.setBehindScrollScale(0.25f);  //侧滑子页面的移动
		menu.setBackgroundColor(getResources().getColor(R.color.menu_bg));
		//设置侧滑左面宽度的变化
		menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The behind menu grows from 0.75 when closed to 1.0 when fully open, scaled
				// around its left edge at mid-height; at percentOpen 0.5 the factor is 0.875.
				float scale = (float) (percentOpen*0.25+0.75);
				canvas.scale(scale, scale, 0, canvas.getHeight()/2);
			}

		});
		//设置侧滑盖住内容页面宽度的变化
		menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Content shrinks from 1.0 to 0.8 as the menu opens. At percentOpen 0.5 both
				// factors are 0.9, and the same factor is passed to rotateView for the icon.
				float scale = (float) (1 - percentOpen*0.20);
				float scaleX = (float) (1 - percentOpen*0.20);
				canvas.scale(scale, scale, 0, canvas.getHeight()/2);
				rotateView(percentOpen,scaleX);
			}
		});
	}
	// 随侧滑进度旋转并缩放菜单图标
	private void rotateView(float degrees,float scale)
	{
		// With scale = 1 - 0.2 * percentOpen, the factor 2 - scale runs from 1.0 to 1.2 while the
		// rotation runs from 0 to 90 degrees. At percentOpen 0.5 the icon is turned 45 degrees and
		// enlarged 1.1 times. A new Bitmap and drawable are built on every call, once per menu
		// frame.
		Matrix m = new Matrix();
		m.postRotate(90* degrees,(2.0f -scale)*bitmap.getWidth(),(2.0f -scale)*bitmap.getHeight());
		Bitmap targetBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m, true);

		BitmapDrawable bmd = new BitmapDrawable(targetBitmap);
		newMenu.setScaleX(2.0f -scale);
		newMenu.setScaleY(2.0f - scale);
		newMenu.setAdjustViewBounds(true);
		newMenu.setImageDrawable(bmd);
	}
	
	/**
	 * 友盟 开关设置
	 */
	public static void onMenuUpdate() {
		// Builds a fresh UMeng, passes "B" to each of its three callback setters, and keeps it in
		// the static mSetUm.
		mSetUm = new UMeng();
		mSetUm.setUpdateDlgBtnCallBack("B");
		mSetUm.setDownloadCallBack("B");
		mSetUm.setUpdateCallBack("B");
	}

	private void initViews() {
		
		// 侧滑菜单栏设置
		newMenu = (ImageView) findViewById(R.id.top_back_btn);
		// Every view's size and margins are set in code through Helper.getdpbypx with fixed
		// numbers.
		RelativeLayout.LayoutParams newMenu_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(96, this), Helper.getdpbypx(72, this));
		newMenu_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		newMenu_params.addRule(RelativeLayout.CENTER_VERTICAL);
		newMenu.setLayoutParams(newMenu_params);
		newMenu.setOnClickListener(this);
		
		back_btn_rl = (RelativeLayout) findViewById(R.id.top_back_btn_rl);
		RelativeLayout.LayoutParams top_back_btn_rl_params= new RelativeLayout.LayoutParams(Helper.getdpbypx(150, this), Helper.getdpbypx(110, this));
		back_btn_rl.setLayoutParams(top_back_btn_rl_params);
		back_btn_rl.setOnClickListener(this);  // 点击事件
		
		
		
		order_history_rl = (RelativeLayout) findViewById(R.id.order_history_rl);  // 历史订单的键
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(150, this), LayoutParams.MATCH_PARENT);
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  // 定位
		order_history_rl.setLayoutParams(rl_params);
		order_history_rl.setOnClickListener(this);
		
		
		btn_order_history = (ImageView) findViewById(R.id.order_history);
		RelativeLayout.LayoutParams btn_order_history_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(38, this), Helper.getdpbypx(44, this));
		btn_order_history_params.rightMargin = Helper.getdpbypx(33, this);
		btn_order_history_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_order_history_params.addRule(RelativeLayout.CENTER_VERTICAL);
		btn_order_history.setLayoutParams(btn_order_history_params);
		
		divider_up = findViewById(R.id.divider_up);
		divider_down = findViewById(R.id.divider_down);
		ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.getdpbypx(1, this));
		ll_params.leftMargin = Helper.getdpbypx(21, this);
		ll_params.rightMargin = Helper.getdpbypx(21, this);
		ll_params.topMargin = Helper.getdpbypx(29, this);
		divider_up.setLayoutParams(ll_params);
		
		ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.getdpbypx(1, this));
		ll_params.leftMargin = Helper.getdpbypx(21, this);
		ll_params.rightMargin = Helper.getdpbypx(21, this);
		divider_down.setLayoutParams(ll_params);
		
		
		phone_num_edit = (AutoCompleteTextView) findViewById(R.id.phone_num_auto_tv);
		ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.getdpbypx(110, this));
		phone_num_edit.setLayoutParams(ll_params);
		phone_num_edit.setPadding(Helper.getdpbypx(48, this), 0, 0, 0);
		phone_num_edit.setTextSize(16f);
		
		// Installs the formatting TextWatcher before any text is set, so the number filled in from
		// TelephonyManager below is also grouped and checked.
		phoneNumberFormat(phone_num_edit);
		
		btn_phone_book_rl = (RelativeLayout) findViewById(R.id.btn_phone_book_rl);
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(120, this), Helper.getdpbypx(100, this));
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
		btn_phone_book_rl.setLayoutParams(rl_params);
		btn_phone_book_rl.setOnClickListener(this);
		
		btn_phone_book = (ImageView) findViewById(R.id.btn_phone_book);
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(47, this), Helper.getdpbypx(45, this));
		rl_params.rightMargin = Helper.getdpbypx(48, this);
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
		btn_phone_book.setLayoutParams(rl_params);
		
		locale_tx = (TextView) findViewById(R.id.locale);
		rl_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Helper.getdpbypx(48, this));
		rl_params.leftMargin = Helper.getdpbypx(350, this);
		rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
		locale_tx.setLayoutParams(rl_params);
		
		ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.getdpbypx(106, this));
		recharge_ll = (LinearLayout) findViewById(R.id.recharge_rl);
		recharge_ll.setLayoutParams(ll_params);
		
		rbtn_slow = (RadioButton) findViewById(R.id.imgbtn_slow);
		ll_params = new LinearLayout.LayoutParams(Helper.getdpbypx(131, this), Helper.getdpbypx(64, this));
		ll_params.leftMargin = Helper.getdpbypx(48, this);
		rbtn_slow.setLayoutParams(ll_params);
		rbtn_slow.setOnClickListener(this);
		
		rbtn_fast = (RadioButton) findViewById(R.id.imgbtn_fast);
		ll_params = new LinearLayout.LayoutParams(Helper.getdpbypx(131, this), Helper.getdpbypx(64, this));
		ll_params.leftMargin = Helper.getdpbypx(52, this);
		rbtn_fast.setLayoutParams(ll_params);
		rbtn_fast.setOnClickListener(this);
		
		recharge_tip = (TextView) findViewById(R.id.recharge_tip);
		ll_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_params.leftMargin = Helper.getdpbypx(48, this);
		recharge_tip.setTextSize(12);
		recharge_tip.setLayoutParams(ll_params);
		
		ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.getdpbypx(1, this));
		ll_params.leftMargin = Helper.getdpbypx(21, this);
		ll_params.rightMargin = Helper.getdpbypx(21, this);
		divider_down1 = findViewById(R.id.divider_down1);
		divider_down1.setLayoutParams(ll_params);
		
		divider_down2 = findViewById(R.id.divider_down2);
		divider_down2.setLayoutParams(ll_params);
		
		problem = (TextView) findViewById(R.id.problem);
		rl_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		problem.setLayoutParams(rl_params);
		problem.setOnClickListener(this);
		problem.setPadding(Helper.getdpbypx(10, this), Helper.getdpbypx(16, this), Helper.getdpbypx(48, this), Helper.getdpbypx(30, this));
		
		
		commissioner_qq = (TextView) findViewById(R.id.commissioner_qq);
		rl_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		commissioner_qq.setLayoutParams(rl_params);
		commissioner_qq.setPadding(Helper.getdpbypx(48, this), Helper.getdpbypx(16, this), Helper.getdpbypx(10, this), Helper.getdpbypx(30, this));
		commissioner_qq.setOnClickListener(this);
		
		package_list = (ListView) findViewById(R.id.package_list);
		ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_params.leftMargin = Helper.getdpbypx(21, this);
		ll_params.rightMargin = Helper.getdpbypx(21, this);
		package_list.setLayoutParams(ll_params);
		
		new_point = (ImageView) findViewById(R.id.new_point);
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(13, this), Helper.getdpbypx(13, this));
		rl_params.addRule(RelativeLayout.LEFT_OF, R.id.order_history);
		rl_params.addRule(RelativeLayout.ALIGN_TOP, R.id.order_history);
		rl_params.topMargin = Helper.getdpbypx(3, this);
		new_point.setLayoutParams(rl_params);
		// The dot on the history button follows a stored flag; onClick clears the flag when
		// history is opened and onResume re-reads it.
		if(Helper.ReadConfigBooleanData(this, "order_new_flag_need_show", false)){
			new_point.setVisibility(View.VISIBLE);
		}
		
		load_bg = (ImageView) findViewById(R.id.load_bg);
		loading_progress = (ImageView) findViewById(R.id.loading_progress);
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(100, this), Helper.getdpbypx(100, this));
		rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		load_bg.setLayoutParams(rl_params);
		loading_progress.setLayoutParams(rl_params);
		
		ending_month = (ImageView) findViewById(R.id.flow_recharge_activity_endingmonth);
		
		ending_month_pic = Helper.readBitMap(this, R.drawable.endingmonth_pic);
		ending_month.setImageBitmap(ending_month_pic);
		ending_month.setVisibility(View.GONE);
		
		flow_content = (LinearLayout) findViewById(R.id.flow_recharge_content);
		flow_content.setVisibility(View.VISIBLE);
		
		// Hides the package area until a number has been looked up.
		setEnable(false);
		
		showLoadingProgress(false);
		
		// 读取本机号码填入输入框
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String tel = tm.getLine1Number();
		if (tel != null && !tel.isEmpty()) {
			tel = clearPhoneNumber(tel);
			phone_num_edit.setText(tel);
		}

		
		// Must run before the adapter is built, since the adapter receives mOriginalValues.
		initRecentList();
		// The adapter is handed the list and 5. Threshold 0 lets suggestions show even when the
		// field is empty.
		autoAdapter = new AutoCompleteTextAdapter(this,mOriginalValues,5);
		phone_num_edit.setThreshold(0);
		phone_num_edit.setAdapter(autoAdapter);
		AdapterView.OnItemClickListener clicker = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last item reacts here: it deletes every RECENT row and empties the
				// list. Other items only go through AutoCompleteTextView's normal completion.
				if (autoAdapter.getCount() == (position+1)) {
					DatabaseHelper sqLiteHelper = DatabaseHelper.getInstance(FlowRechargeActivity.this);
					sqLiteHelper.delete("Recent", null);
					// Each database use in this class pairs getInstance with destoryInstance.
					DatabaseHelper.destoryInstance();
					mOriginalValues.clear();				
					autoAdapter.updateData(mOriginalValues);
				}	
			}
		};
		phone_num_edit.setOnItemClickListener(clicker);
		
	}
	
	private void showLoadingProgress(boolean bShow) {
		// Locks the number field and contacts button while a request runs, so the number cannot
		// change under an open request.
		phone_num_edit.setEnabled(!bShow);
		btn_phone_book_rl.setEnabled(!bShow);
		
		if (bShow) {
			// A new animator is created on each show: one linear turn every 2000 ms, repeating
			// until a hide cancels it.
			objectAnimator = ObjectAnimator.ofFloat(loading_progress, "rotation", 0, 360).setDuration(2000);
			objectAnimator.setInterpolator(new LinearInterpolator());
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.start();
			
			load_bg.setVisibility(View.VISIBLE);
			loading_progress.setVisibility(View.VISIBLE);
		} else {
			load_bg.setVisibility(View.GONE);
			loading_progress.setVisibility(View.GONE);
			
			if(objectAnimator != null) {
				objectAnimator.cancel();
			}
		}
	}

    // 点击后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back sends the whole task to the background instead of finishing, so this
				// activity and its state survive; onKeyUp also consumes Back.
				moveTaskToBack(true);
				break;
			}
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	// 后退键弹起
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				break;
			}
			default:
				result = super.onKeyUp(keyCode, event);
				break;
		}
		return result;
	}

	private void initRecentList() {
		DatabaseHelper sqLiteHelper = DatabaseHelper.getInstance(this);
		List<String []> result;
		// Reads three columns per row, taken in order as phone number, name and location; a null
		// or empty result leaves the list empty.
		result = sqLiteHelper.exeScalars(3, "select * from RECENT");
		if (result != null) {
			if (result.size() > 0) {
				for (int i = 0 ; i < result.size(); i++) {
					RecentInfo info = new RecentInfo();
					info.setPhoneNum(result.get(i)[0]);
					info.setName(result.get(i)[1]);
					info.setLocation(result.get(i)[2]);
					mOriginalValues.add(info);
				}
			}
		}
		DatabaseHelper.destoryInstance();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		if(Helper.ReadConfigBooleanData(this, "order_new_flag_need_show", false)){
			new_point.setVisibility(View.VISIBLE);
		} else {
			new_point.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is treated as a contact pick and its data Uri is resolved.
		// Constants.UpdateRecentCode comes back from PayActivity and stores the current field text
		// with its location.
		if(resultCode == RESULT_OK){
			Uri uri = data.getData();
			onGetPhoneNumFromContactsSucc(uri);
		} else if (resultCode == Constants.UpdateRecentCode) {
			updateRecentTable(phone_num_edit.getText().toString(),mLocalString);
		}
		// Moves the cursor to the end for either outcome.
		phone_num_edit.setSelection(phone_num_edit.getText().length());
	}

	private void onGetPhoneNumFromContactsSucc(Uri uri) {

		ContentResolver cr = getContentResolver();
        String phone_num = "";
        if (cr != null && uri != null) {
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {

				// The picked Uri gives the contact row, whose _ID then selects Phone rows by
				// CONTACT_ID; only the first number is used. If either query finds nothing,
				// phone_num stays "".
				String contact_id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				Cursor cr_phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID+" = "+contact_id, null, null);
				if(cr_phone != null && cr_phone.moveToFirst()){
					phone_num = cr_phone.getString(cr_phone.getColumnIndex(Phone.NUMBER));
				}
				if(cr_phone != null){
					cr_phone.close();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
        }
		    // setEnable(false) clears the old package display before setText, which runs the
		    // watcher and starts a new lookup once 11 digits are present.
		    phone_num = clearPhoneNumber(phone_num);

			setEnable(false);

			phone_num_edit.setText(phone_num);
	}

	private String clearPhoneNumber(String phoneNumber){
		String returnNum = phoneNumber;
		// Numbers of 11 characters or fewer come back unchanged. Longer ones lose +, - and spaces,
		// then a leading 86 or 0086, then the first matching entry of prefixStr. Example: "+86 123
		// 4567 8901" becomes "8612345678901", then "12345678901".
		if(returnNum.length() != 11){
			if(returnNum.length() > 11){
				
				returnNum = returnNum.replace("+", "").replace("-", "").replace(" ", "");
				
				if(returnNum.startsWith("86")){
					returnNum = returnNum.substring(2, returnNum.length());
				}
				if(returnNum.startsWith("0086")){
					returnNum = returnNum.substring(4, returnNum.length());
				}
				for(int i = 0; i < prefixStr.length; i++){
					if(returnNum.startsWith(prefixStr[i])){
						returnNum = returnNum.substring(prefixStr[i].length(), returnNum.length());
						break;
					}
				}
			}
		}
		return returnNum;
	}

	//修改输入框根据ContactsContract.CommonDataKinds.Phone.CONTENT_URI 获得 名字
	private String getNameByNumber(String phoneNumber) {
		String phoneName = "";
		String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER};
		ContentResolver contentResolver = getContentResolver();
		// Matches Phone.NUMBER exactly, so the stored form matters; that is why updateRecentTable
		// tries plain, dashed and spaced forms. Returns "" when nothing matches.
		Cursor cursor = contentResolver.query(Phone.CONTENT_URI, projection, Phone.NUMBER + " = ?",
				new String[]{phoneNumber}, null);
        if (cursor != null && cursor.moveToFirst()) {
        	int index = cursor.getColumnIndex(Phone.DISPLAY_NAME);
        	phoneName  = cursor.getString(index);
		}
		if (cursor != null) {
			cursor.close();
		}
        return phoneName;
	}

	private String formatPhoneNumber(String phone, String separator) {
		StringBuilder builder = new StringBuilder();
		try{
			// Groups as 3-4-4, so "12345678901" with "-" gives "123-4567-8901". Shorter input
			// stops at the first out-of-range substring and keeps what was already appended, so
			// "12345" gives "123-".
			builder.append(phone.substring(0, 3));
			builder.append(separator);
			builder.append(phone.substring(3, 7));
			builder.append(separator);
			builder.append(phone.substring(7, 11));
		}catch(IndexOutOfBoundsException e){

		}

		return builder.toString();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ending_month_pic != null ){
			// Frees the image loaded in initViews.
			ending_month_pic.recycle();
		}
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isCreate){
			title_bar_rl = (RelativeLayout) findViewById(R.id.titlebar);
			titlebar_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.getdpbypx(110, this));
		
			// On the first focus after onCreate, the title bar is sized and pushed down by the
			// status bar height.
			titlebar_params.topMargin = Helper.getStatusBarHeight(this);
			title_bar_rl.setLayoutParams(titlebar_params);
			System.out.println("执行屏幕适配。。。。。。");
			isCreate = false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
      // 左侧滑
			case R.id.top_back_btn :
			case R.id.top_back_btn_rl :
				menu.toggle();
				break;
		
			case R.id.order_history_rl:
				MobclickAgent.onEvent(this, OpDef.enterHistory);				
				Intent intent = new Intent();
				intent.putExtra("month_have", "Flow_true");
				intent.setClass(FlowRechargeActivity.this, OrderDetail.class);
				startActivity(intent);
				// Opening history clears the new-order flag, and onResume then hides the dot.
				Helper.WriteConfigBooleanData(this, "order_new_flag_need_show", false);
				break;

			case R.id.btn_phone_book_rl:
				MobclickAgent.onEvent(this, OpDef.clickContact);
				phone_num_edit.setSelection(0);
				// Request code 0; the result arrives in onActivityResult as RESULT_OK with the
				// contact Uri.
				startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI), 0);
				break;

			case R.id.imgbtn_slow:
				if(mAdapter != null){
					// mAdapter is null until the first package response, so before that only the
					// tip text changes.
					mAdapter.updateData(slow_list_package, true);
				}
				recharge_tip.setText(R.string.slow_tip);
				break;

			case R.id.imgbtn_fast:
				if(mAdapter != null){
					mAdapter.updateData(fast_list_package, true);
				}
				recharge_tip.setText(R.string.fast_tip);
				break;

			case R.id.problem:
				MobclickAgent.onEvent(this, OpDef.clickHelp);
				startActivity(new Intent(this, AdsHelpActivity.class));
				break;

			default:
				break;

		}
	}

	private void phoneNumberFormat(final AutoCompleteTextView edit){

		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// When the text equals R.string.clear_phone it is replaced by mPhoneNumber, and no
				// formatting happens on this pass.
				if( s.toString().equals(getString(R.string.clear_phone))){
					edit.setText(mPhoneNumber);
					return;
				}
				
				if(isFirst != true){
					isFirst = true;
					return;
				}
				isFirst = false;
				String formatStr = "";
				// Grouping example: "12345678" gives "123 4567 8". Seven digits give "123 4567"
				// with no trailing space, and three or fewer stay ungrouped.
				String tel = s.toString().replace(" ", "");
				int index = 0;
				int length = tel.length();
				if(3 < length){
					formatStr += tel.subSequence(index, 3).toString() + splitCharacter;
					index += 3;
				}
				if(index + 4 < length){
					formatStr += tel.subSequence(index, index + 4).toString() + splitCharacter;
					index += 4;
				}
				
				formatStr += tel.subSequence(index, length);
				
				// setText re-enters this watcher; isFirst, now false, makes that nested call
				// return at once.
				edit.setText(formatStr);
				
				// mAfter > 0 means characters were inserted. The cursor moves by how much the text
				// grew, and it steps over a space at position 3 or 8 unless the edit was at the
				// end. Example: with "123 4567" (length 8), a digit typed at 8 gives "123 4567 8",
				// so the selection is 8 + 10 - 8 = 10.
				if(mAfter > 0){
					
					if(start != beforeChangeLen && (start == 3 || start == 8)){
						start++;
					}
					
					int selection = start + formatStr.length() - beforeChangeLen;
					if(selection >= 0 && selection <= edit.getText().length()){
						edit.setSelection(selection);
					}
				} else {					
					// For deletions, a cursor at 3 or 8 goes to the end, a cursor at 4 or 9 moves
					// back over the space, and anywhere else it stays.
					if(3 == start || 8 == start){
						edit.setSelection(formatStr.length());
					} else if( 4 == start || 9 == start ){
						edit.setSelection(start - 1);
					} else {
						edit.setSelection(start);
					}
				}
				
				// Thirteen characters means 11 digits plus two spaces; the digits must pass
				// Helper.isLegalPhoneNum before the server lookup. Any other length hides the
				// package area.
				if(formatStr.length() == 13){
					if(Helper.isLegalPhoneNum(tel)){
						checkPhoneNum(tel);
					} else {
						AdsApplication.getInstance().showMsg(getString(R.string.phone_num_format_tip));
					}
				} else {
					setEnable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Skipped during the nested call from setText, so the values describe only the
				// user's edit.
				if (isFirst) {
					mAfter = after;
					beforeChangeLen = s.length();
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void checkPhoneNum(final String phoneNumber){
		// The spinner stays on through the token and package requests. It is hidden only by a
		// failure here, by a failed token step while a request waits, or by the package response.
		showLoadingProgress(true);
		httpUtils.send(HttpRequest.HttpMethod.GET, SERVER_URL + "/wherephone?phone="+phoneNumber, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only when Helper.realSuccess accepts the body does the number become
				// mPhoneNumber and the package request start.
				if(Helper.realSuccess(responseInfo.result)){
					mPhoneNumber = phoneNumber;
					requestPackagesInfo(mPhoneNumber);
				} else {
					showLoadingProgress(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Helper.PrintLog(msg);
				showLoadingProgress(false);
				AdsApplication.getInstance().showMsg(  "网络错误，请检查网络后重试");
			}
		});
	}

	private void requestPackagesInfo(String telStr){
		
		// If a request is already waiting for a token, only the token check is repeated. Otherwise
		// the keyboard is hidden and packages are fetched at once if tokenIsOk; if not, the
		// request is marked PREPARE so the token callbacks fetch it once a token is valid.
		if (requestState == REQUEST_PREPARE) {
			checkToken();
		} else {
			imm.hideSoftInputFromWindow(phone_num_edit.getWindowToken(), 0);
			if (tokenIsOk) {
				httpRequestPackagesInfo(telStr);
			} else {
				requestState = REQUEST_PREPARE;
				checkToken();
			}
		}
		
	}
	
	private void httpRequestPackagesInfo(String telStr) {
		requestState = REQUEST_RUN;
		httpUtils.send(HttpRequest.HttpMethod.GET, SERVER_URL+"/package_available?phone="+telStr,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("onsuccess");
						// Any answer sets COMPLETE, which stops later token callbacks from
						// fetching packages again.
						requestState = REQUEST_COMPLETE;
						showLoadingProgress(false);
						// When Helper.judgeReal accepts the body, the package content is shown and
						// parsed. Otherwise the ending_month image replaces the content and the
						// help links are hidden.
						if(Helper.judgeReal(responseInfo.result)){
							flow_content.setVisibility(View.VISIBLE);
							ending_month.setVisibility(View.GONE);
							commissioner_qq.setVisibility(View.VISIBLE);
							problem.setVisibility(View.VISIBLE);
							parsePackagesInfo(responseInfo);
						}else{
							System.out.println("月结日");
							ending_month.setVisibility(View.VISIBLE);
							flow_content.setVisibility(View.GONE);
							commissioner_qq.setVisibility(View.GONE);
							problem.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						requestState = REQUEST_COMPLETE;
						showLoadingProgress(false);
						AdsApplication.getInstance().showMsg("网络错误，请检查网络后重试");
					}
				});
	}
	
	public void checkToken(){		
		Long cur_time_check;		
		final String token_check = AdsApplication.getInstance().getNativeToken();	
		// With no stored token, a new one is requested right away.
		if(!token_check.isEmpty()){			
			// Seconds since the epoch plus 28800. The same value goes into the signed string and
			// the "time" field, so it is computed once.
			cur_time_check = System.currentTimeMillis()/1000+28800;						
			// The signed string is "token=<token>&time=<seconds>", RSA-encrypted with PUBLIC_KEY
			// and Base64-encoded; the JSON body repeats the token and time next to "sign".
			String data_check = "token="+token_check+"&time="+cur_time_check;		
			String sign_check = "";			
			byte[] b_check = data_check.getBytes();						
			try {				
				sign_check = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(b_check, PUBLIC_KEY));			
			} catch (Exception e) {}				
			// LinkedHashMap keeps the keys in insertion order in Gson's output.
			Map<String, Object> map_check = new LinkedHashMap<String, Object>();			
			map_check.put("token", token_check);			
			map_check.put("time", String.valueOf(cur_time_check));			
			map_check.put("sign", sign_check);										
			Gson gson_check = new Gson();						
			String params_check = gson_check.toJson(map_check);   //格式化					
			HttpUtils utils_check = new HttpUtils();			
			String url_check = SERVER_URL+"/token/auth";     //数据处理的是服务器查询是否过期的
			
			RequestParams requestParams_check = new RequestParams();   //设置请求参数
			try {				
				requestParams_check.setBodyEntity(new StringEntity(params_check));			
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();			
			}					
			utils_check.send(HttpRequest.HttpMethod.POST, url_check, requestParams_check, new RequestCallBack<String>() {				
							@Override								
							public void onSuccess(ResponseInfo<String> responseInfo) {									
				Helper.PrintLog("check token result = "+ responseInfo.result);
				// The "success" field is read as a string. "false" leads to getToken, "true" marks
				// the token valid and resumes a waiting package request, and any other value
				// changes nothing.
				String result = JSONUtils.getString(responseInfo.result, "success", "");			
				if (result.equals("false")) { // token 过期							
					getToken();											
				}else if (result.equals("true")) {
					tokenIsOk = true;
					if(requestState == REQUEST_PREPARE){
						httpRequestPackagesInfo(mPhoneNumber);
					}
				}									
			}												
			@Override								
			public void onFailure(HttpException error, String msg) {
				AdsApplication.getInstance().showMsg("网络错误，请检查网络后重试");
				Helper.PrintLog("check token failed : " + msg);
				// The spinner is hidden only if a package request was waiting on this check.
				if(requestState == REQUEST_PREPARE){
					showLoadingProgress(false);
				}
			}								
			});		
		} else {
			getToken();
		}		
	}

	public void getToken(){
		Long cur_time;
		String sign_base64 = "";
		cur_time = System.currentTimeMillis()/1000+28800;
		// Only "time=<seconds>" is signed here, using the same 28800 offset as checkToken.
		String data_Rsa = "time="+cur_time;
		byte []b = data_Rsa.getBytes();
		try {
			byte[] sign = RSACoder.encryptByPublicKey(b, PUBLIC_KEY);
			sign_base64 = RSACoder.encryptBASE64(sign);
		} catch (Exception e) {

			e.printStackTrace();
		}
		Gson gson = new Gson();		
		String cur_times = String.valueOf(cur_time);		
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("time", cur_times);
		map.put("sign", sign_base64);
		String params = gson.toJson(map);
		HttpUtils utils = new HttpUtils();
		String url = SERVER_URL+"/token";
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.setBodyEntity(new StringEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A non-empty "token" field is saved through AdsApplication and resumes a waiting
				// package request; an empty or missing one changes no state.
				String result = JSONUtils.getString(responseInfo.result, "token", "");							
				if (!result.isEmpty() ) {
					AdsApplication.getInstance().saveToken(result);
					tokenIsOk = true;
					if(requestState == REQUEST_PREPARE){
						httpRequestPackagesInfo(mPhoneNumber);
					}
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Helper.PrintLog("get token failed : " + msg);
				AdsApplication.getInstance().showMsg("网络错误，请检查网络后重试");
				if(requestState == REQUEST_PREPARE){
					showLoadingProgress(false);
				}
			}
		});
	}


	private void updateRecentTable(String Phone_num,String location) {
		DatabaseHelper sqLiteHelper = DatabaseHelper.getInstance(this);		 
		String result=sqLiteHelper.exeScalar("select * from RECENT where phone_num=?", new String[]{Phone_num});		
		// Only numbers not already in RECENT are added, so repeated purchases for one number keep
		// one row.
		if(result==null || result.isEmpty()){
			// The contact name is looked up from mPhoneNumber in three forms (plain,
			// "123-4567-8901" and "123 4567 8901"), stopping at the first hit; the stored row uses
			// Phone_num as passed.
			String name=getNameByNumber(mPhoneNumber);
			if(name==null || name.isEmpty()){
				name=getNameByNumber(formatPhoneNumber(mPhoneNumber,"-"));
			}
			if(name==null || name.isEmpty()){
				name=getNameByNumber(formatPhoneNumber(mPhoneNumber," "));
			}
			ContentValues cv=new ContentValues();
			cv.put("phone_num", Phone_num);
			cv.put("name", name==null?"":name);
			cv.put("location", location);
			// The database row and mOriginalValues get the same values, so suggestions update
			// without rereading the table.
			sqLiteHelper.insert("RECENT", cv);
			RecentInfo info = new RecentInfo();
			info.setPhoneNum(Phone_num);
			info.setName(name==null?"":name);
			info.setLocation(location);			
			mOriginalValues.add(info);
			autoAdapter.updateData(mOriginalValues);
		}	
		DatabaseHelper.destoryInstance();
		
	}

	private void parsePackagesInfo(ResponseInfo<String> responseInfo){
		try {
			// Spaces are removed, so mPhoneNumber holds the digits of the field as shown.
			mPhoneNumber = phone_num_edit.getText().toString().replace(" ", "");
			String resStr = responseInfo.result;
			mLocalString = JSONUtils.getString(resStr, "location", "")+JSONUtils.getString(resStr, "isp_name", "");
			locale_tx.setText(mLocalString);
			Gson gson = new Gson();
			// Gson maps the body onto FlowPackageInfo by field name; missing or malformed parts
			// throw and end in the catch below.
			FlowPackageInfo flowPackageInfo = gson.fromJson(resStr, FlowPackageInfo.class);

			slow_list_package.clear();
			fast_list_package.clear();
			// Both lists are rebuilt from scratch, and a radio button is shown only for a
			// non-empty list.
			boolean hasSlowPackages = true;
			if(flowPackageInfo.packages.slow.size() > 0){

				rbtn_slow.setVisibility(View.VISIBLE);
				for(int i = 0; i < flowPackageInfo.packages.slow.size(); i ++){
					PackageInfo slow_info = new PackageInfo();
					slow_info.setPrice(flowPackageInfo.packages.slow.get(i).salePrice);
					slow_info.setSize(flowPackageInfo.packages.slow.get(i).size);
					slow_info.setDescription(flowPackageInfo.packages.slow.get(i).tip);
					slow_info.setId(flowPackageInfo.packages.slow.get(i).id);
					slow_list_package.add(slow_info);
				}
			}else {
				hasSlowPackages = false;
				rbtn_slow.setVisibility(View.GONE);
			}

			if(flowPackageInfo.packages.fast.size() > 0){

				rbtn_fast.setVisibility(View.VISIBLE);

				for(int i = 0; i < flowPackageInfo.packages.fast.size(); i ++){
					PackageInfo fast_info = new PackageInfo();
					fast_info.setPrice(flowPackageInfo.packages.fast.get(i).salePrice);
					fast_info.setSize(flowPackageInfo.packages.fast.get(i).size);
					fast_info.setDescription(flowPackageInfo.packages.fast.get(i).tip);
					fast_info.setId(flowPackageInfo.packages.fast.get(i).id);
					fast_list_package.add(fast_info);
				}
			}else {
				rbtn_fast.setVisibility(View.GONE);
			}

			// Slow packages are preferred: if there are any they are shown and checked, otherwise
			// fast ones are. Example: 0 slow and 2 fast hides the slow button and shows the 2 fast
			// packages. One RechargeAdapter is created and later only given new data.
			if(hasSlowPackages){
				if(mAdapter == null){
					mAdapter = new RechargeAdapter(this, slow_list_package, true);
					package_list.setAdapter(mAdapter);
				} else {
					mAdapter.updateData(slow_list_package, true);
				}
				recharge_tip.setText(R.string.slow_tip);
				rbtn_slow.setChecked(true);
			}else {
				if(mAdapter == null){
					mAdapter = new RechargeAdapter(this, fast_list_package, true);
					package_list.setAdapter(mAdapter);
				} else {
					mAdapter.updateData(fast_list_package, true);
				}
				recharge_tip.setText(R.string.fast_tip);
				rbtn_fast.setChecked(true);
			}
			// Only here does the package area become visible.
			setEnable(true);
		} catch (Exception e) {
			AdsApplication.getInstance().showMsg("获取套餐信息错误，请稍后重试");
		}
	}

	public void generateOrderInfo(int pos){

		try {
			StringBuilder builder = new StringBuilder();
			StringBuilder builder_wx = new StringBuilder();
			String sign = "";
			String sign_wx = "";
			String package_id, price;
			if(rbtn_slow.isChecked()){
				// A position beyond the current list means the list has changed; packages are
				// reloaded and no order is built.
				if(pos >= slow_list_package.size()){
					requestPackagesInfo(mPhoneNumber);
					AdsApplication.getInstance().showMsg("获取订单信息错误，请稍后重试");
					return;
				}
				package_id = slow_list_package.get(pos).getId();
				price = slow_list_package.get(pos).getPrice();
			}else {
				if(pos >= fast_list_package.size()){
					requestPackagesInfo(mPhoneNumber);
					AdsApplication.getInstance().showMsg("获取订单信息错误，请稍后重试");
					return;
				}
				package_id = fast_list_package.get(pos).getId();
				price = fast_list_package.get(pos).getPrice();
			}


			String token = AdsApplication.getInstance().getNativeToken();
			String pay_type = "2";
			String pay_type_wx = "1";
			// The same seconds-plus-28800 value as the token calls, shared by both payloads.
			long cur_time = System.currentTimeMillis()/1000+28800;

			// The two signed strings differ only in pay_type: "2" for the first and "1" for the
			// _wx one. Each holds package_id, token, pay_type, phone and time in that order.
			builder.append("package_id="+package_id+"&");
			builder.append("token="+token+"&");
			builder.append("pay_type="+pay_type+"&");
			builder.append("phone="+mPhoneNumber+"&");
			builder.append("time="+String.valueOf(cur_time));

			builder_wx.append("package_id="+package_id+"&");
			builder_wx.append("token="+token+"&");
			builder_wx.append("pay_type="+pay_type_wx+"&");
			builder_wx.append("phone="+mPhoneNumber+"&");
			builder_wx.append("time="+String.valueOf(cur_time));


			byte []byteData = builder.toString().getBytes();
			byte []byteData_wx = builder_wx.toString().getBytes();

			try {
				sign = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(byteData, PUBLIC_KEY));
				sign_wx = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(byteData_wx, PUBLIC_KEY));
			} catch (Exception e) {

			}

			// The JSON fields repeat the signed values in the same order, plus the Base64 sign.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("package_id", package_id);
			map.put("token", token);
			map.put("pay_type", pay_type);
			map.put("phone", mPhoneNumber);
			map.put("time", String.valueOf(cur_time));
			map.put("sign", sign);

			Map<String, Object> map_wx = new LinkedHashMap<String, Object>();
			map_wx.put("package_id", package_id);
			map_wx.put("token", token);
			map_wx.put("pay_type", pay_type_wx);
			map_wx.put("phone", mPhoneNumber);
			map_wx.put("time", String.valueOf(cur_time));
			map_wx.put("sign", sign_wx);

			Gson gson = new Gson();
			String params = gson.toJson(map);
			String params_wx = gson.toJson(map_wx);

			Intent payIntent = new Intent(this, PayActivity.class);
			payIntent.putExtra("order",params);
			payIntent.putExtra("order_wx",params_wx);
			payIntent.putExtra("price",price);
			// PayActivity gets both payloads and the price; when it returns
			// Constants.UpdateRecentCode, onActivityResult stores the number in RECENT.
			startActivityForResult(payIntent, Constants.UpdateRecentCode);
		} catch (Exception e) {
		}

	}

	private void setEnable(boolean enable){
		// Disabling also clears the location text and hides both radio buttons. Enabling does not
		// show them again; parsePackagesInfo does that for each non-empty list.
		if(!enable){	
			locale_tx.setText("");
			
			rbtn_fast.setVisibility(View.GONE);
			rbtn_slow.setVisibility(View.GONE);
		}
		recharge_tip.setVisibility(enable ? View.VISIBLE : View.GONE);
		package_list.setVisibility(enable ? View.VISIBLE : View.GONE);
		divider_down1.setVisibility(enable ? View.VISIBLE : View.GONE);
		divider_down2.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message what 138 redraws locale_tx from mLocalString; returning false also lets
		// Handler's own handleMessage run.
		case 138:
			locale_tx.setText(mLocalString);
			break;

		default:
			break;
		}
		return false;
	}

	private void stopVpnService() {
	}

	
	public static class MessageHandler extends Handler {
		
		
		  /**
		   * Holds the context weakly so a pending message does not keep a destroyed activity
		   * alive; messages arriving after that are ignored.
		   */
		  private final WeakReference<Context> mContext;
		  
		  MessageHandler(Context context) {
		    mContext = new WeakReference<Context>(context);
		  }
		  
		 @Override
		  public void handleMessage(Message msg) {
			  FlowRechargeActivity flowRechargeActivity = (FlowRechargeActivity) mContext.get();
			  if (flowRechargeActivity != null) {
		      switch (msg.what) {
		      
		      case 1:
		    	  if (msg.arg1 == 0) {
		    		  flowRechargeActivity.stopVpnService();
		    	  }
		    	  break;
		     default:
		         break;
		      }
		    }
		  }
	}

	@Override
	public void updateEnabled(boolean enabled) {
	}

	public static FlowRechargeActivity getFlowRechargeActivity() {
		return flowRechargeActivity;
	}

	public static void setFlowRechargeActivity(FlowRechargeActivity flowRechargeActivity) {
		FlowRechargeActivity.flowRechargeActivity = flowRechargeActivity;
	}

	/**
	 * Field names match the JSON keys Gson reads; parsePackagesInfo copies only id, salePrice,
	 * size and tip from each package.
	 */
	class FlowPackageInfo {
		String isp_id = "";
		String isp_name = "";
		String location = "";
		Packages packages = new Packages();
		
		class Packages {
			List<Package> fast = new ArrayList<Package>();
			List<Package> slow = new ArrayList<Package>();
		
			class Package {
				String id = "";
				String name = "";
				String salePrice = "";
				String showPrice = "";
				String size = "";
				String tip = "";
			}
		}
	}
}
