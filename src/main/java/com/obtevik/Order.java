/*
 * Lists the months of the current year that have orders and opens the order detail screen for a
 * chosen month. onCreate lays out the views in initView, which also appends the native token to
 * the request URL; getHaveOrderMonth then fetches a JSON object for the year, keeps keys of at
 * most two characters as month numbers and fills Data_Month_Order, which backs OrderListAdapter.
 * The current month is left out of that list and reached through the order_second label instead. A
 * spinning loading image covers the wait and is hidden on the success, error-result and failure
 * paths of the request.
 */
package com.obtevik;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavenor.AdsApplication;
import com.quavenor.Helper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.ViewParamsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static, so it is shared by every Order instance. It starts true and onCreate sets it false
	 * before the first onResume, so the fetch in onResume runs only if other code sets it back to
	 * true.
	 */
	public static boolean Judecreate = true;
	private ImageView order_top_back_btn;
	private RelativeLayout order_top_back_btn_rl;

	private RelativeLayout chooseBar;
	private TextView order_second;// 选择查询时间
	private TextView order_first;
	private ListView orderList;
	private OrderListAdapter orderListAdapter = null;

	/**
	 * Built per instance from the year at construction time; initView then appends the token, so
	 * the request must not be sent before initView has run.
	 */
	private String url = "https://flow.service.example/billion/orders_sum_year?year=" + Calendar.getInstance().get(Calendar.YEAR) + "&token=";

	/**
	 * Raw month keys from the response, sorted ascending; used only as an intermediate step toward
	 * Data_Month_Order.
	 */
	private ArrayList<String> Data_Month = new ArrayList<String>();
	/**
	 * Months shown in the list, newest first and without the current month; OrderListAdapter and
	 * onItemClick both index into it by list position.
	 */
	private ArrayList<String> Data_Month_Order = new ArrayList<String>();
	private boolean isCreate = false;

	private RelativeLayout order_titlebar;

	// 引入动画
	private LinearLayout order_titlebar_test = null;
	private ObjectAnimator objectAnimator = null;
	private ImageView load_bg = null;
	private ImageView loading_progress = null;
	private RelativeLayout.LayoutParams rl_params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);

		Helper.initSystemBar(this);

		// initView must come before getHaveOrderMonth: it sets up the adapter and loading views
		// that the request callback uses and completes the URL with the token.
		initView();

		isCreate = true;
		getHaveOrderMonth(); // 获取有订单的月
		// Cleared after the first fetch so the onResume that follows onCreate does not send a
		// second request.
		Judecreate = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change only: the title bar gets full width, a height from
		// Helper.getdpbypx(110) and a top margin of Helper.getStatusBarHeight, then isCreate is
		// cleared.
		if (isCreate) {
			Helper.initSystemBar(this);
			order_titlebar = (RelativeLayout) findViewById(R.id.order_titlebar);
			LinearLayout.LayoutParams order_titlebar_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(
							110, Order.this));
			order_titlebar_params.topMargin = Helper
					.getStatusBarHeight(Order.this);
			order_titlebar.setLayoutParams(order_titlebar_params);
			isCreate = false;
		}
	}

	private void initView() {
		// 当前页面的标题界面详细设置
		order_top_back_btn = (ImageView) this
				.findViewById(R.id.order_top_back_btn);
		// 调整显示的样式 （布局不对齐显示 按钮居中，标题 ）
		order_top_back_btn.setLayoutParams(ViewParamsUtils.getBtnParams(this));

		order_top_back_btn_rl = (RelativeLayout) this
				.findViewById(R.id.order_top_back_btn_rl);
		order_top_back_btn_rl.setLayoutParams(ViewParamsUtils
				.getBtnRlParams(this));
		order_top_back_btn_rl.setOnClickListener(this);

		// 布局剩下的Layout
		chooseBar = (RelativeLayout) this.findViewById(R.id.chooseBar);
		LinearLayout.LayoutParams chooseBar_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(80,
						this));
		chooseBar.setLayoutParams(chooseBar_params);
		order_second = (TextView) this.findViewById(R.id.order_second);
		RelativeLayout.LayoutParams order_second_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		order_second_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		order_second_params.addRule(RelativeLayout.CENTER_VERTICAL);
		order_second.setTextSize(14);
		// Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 number used as month keys;
		// in March the label reads 3月份.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		order_second.setText(month + "月份 ");
		order_second_params.rightMargin = Helper.getdpbypx(30, this);
		order_second.setLayoutParams(order_second_params);
		order_second.setOnClickListener(this);

		order_first = (TextView) this.findViewById(R.id.order_first);
		RelativeLayout.LayoutParams order_first_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		order_first_params.addRule(RelativeLayout.CENTER_VERTICAL);
		order_first.setTextSize(14);
		order_first_params.leftMargin = Helper.getdpbypx(45, this);
		order_first.setLayoutParams(order_first_params);
		order_first.setOnClickListener(this);

		// 增加动画部分
		load_bg = (ImageView) findViewById(R.id.order_load_bg);
		loading_progress = (ImageView) findViewById(R.id.order_loading_progress);
		// One LayoutParams object is shared by the background and the spinner, so both are 100 by
		// 100 and centered on the same spot.
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(100, this),
				Helper.getdpbypx(100, this));
		rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		load_bg.setLayoutParams(rl_params);
		loading_progress.setLayoutParams(rl_params);

		orderList = (ListView) this.findViewById(R.id.orderList);
		orderListAdapter = new OrderListAdapter();
		System.out.println("Data_Month.size" + Data_Month.size());
		orderList.setAdapter(orderListAdapter);
		orderList.setOnItemClickListener(this);
		// Appends the token to the year URL; each call adds it again, so this must run once per
		// instance.
		url = url + AdsApplication.getInstance().getNativeToken();
	}

	@Override
	protected void onResume() {
		super.onResume();

		System.out.println("Judecreate" + Judecreate);

		// Judecreate is false after onCreate, so this branch is skipped unless it has been set
		// back to true elsewhere.
		if (Judecreate) {
			getHaveOrderMonth();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	// 请求哪几个月有订单
	private void getHaveOrderMonth() {
		HttpUtils utils = new HttpUtils();
		// A cache expiry of 0 keeps this request from being answered from the xUtils HTTP cache,
		// so each call fetches fresh data.
		utils.configCurrentHttpCacheExpiry(0);
		// Both lists are emptied before the request so a repeated call rebuilds them instead of
		// appending duplicates.
		Data_Month.clear();
		Data_Month_Order.clear();
		showLoadingProgress(true);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Helper.realSuccess decides whether the body counts as a usable result; otherwise
				// the spinner is hidden and the lists stay empty.
				if (Helper.realSuccess(result)) {
					System.out.println("***********" + result);
					Helper.PrintLog("***********" + result);
					JSONObject jObject = null;
					try {
						// A body that is not a JSON object leaves jObject null, which the next
						// check turns into an early return with the spinner hidden.
						jObject = new JSONObject(result.trim());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObject == null) {
						showLoadingProgress(false);
						return;
					}
					Iterator<?> keys = jObject.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						System.out.println("key" + key);
						// Only keys of one or two characters are taken as months; any key of three
						// or more characters is skipped, and the text of a kept key is not checked
						// to be a number.
						if (key.length() <= 2) {
							Data_Month.add(key);
						}
					}
					// Months sort by number: a shorter key is the smaller month, so {"2","10","1","11"}
					// sorts to "1","2","10","11".
					Collections.sort(Data_Month, new Comparator<String>() {
						@Override
						public int compare(String lhs, String rhs) {
							return lhs.length() != rhs.length() ? lhs.length() - rhs.length() : lhs.compareTo(rhs);
						}
					});
					Calendar c = Calendar.getInstance();
					int month = c.get(Calendar.MONTH) + 1;
					String month_str = String.valueOf(month);
					// Walking backward reverses the sorted order and leaves out the current month,
					// which order_second offers. With current month 3 and keys 1, 2, 3, 11, the
					// list becomes "11","2","1".
					for (int i = Data_Month.size() - 1; i >= 0; i--) {
						// The comparison is textual: String.valueOf gives "3", not "03", so the
						// current month is dropped only when its key has no leading zero.
						if (!Data_Month.get(i).equals(month_str)) {
							Data_Month_Order.add(Data_Month.get(i));
						}
					}

					// Makes the ListView re-read Data_Month_Order through the adapter's getCount
					// and getView.
					orderListAdapter.notifyDataSetChanged();
					showLoadingProgress(false);

				} else {
					showLoadingProgress(false);
					return;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("解析月份失败" + msg);
				showLoadingProgress(false);
			}
		});
	}

	/**
	 * Reads Data_Month_Order directly, so the row count and labels always follow that list's
	 * current contents.
	 */
	private class OrderListAdapter extends BaseAdapter {
		private RelativeLayout order_month_rl;
		private TextView order_month;

		private LayoutInflater mInflater = getLayoutInflater();

		@Override
		public int getCount() {
			return Data_Month_Order.size();
		}

		@Override
		public Object getItem(int position) {
			return Data_Month_Order.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; the row fields
			// are overwritten each time, so they hold only the last row built.
			View orderView = mInflater.inflate(R.layout.order_month, null);
			order_month_rl = (RelativeLayout) orderView
					.findViewById(R.id.order_month_rl);
			RelativeLayout.LayoutParams order_month_rl_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(
							100, Order.this));
			order_month_rl.setLayoutParams(order_month_rl_params);

			order_month = (TextView) orderView.findViewById(R.id.order_month);
			RelativeLayout.LayoutParams order_month_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			order_month_params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Labels the row with the month key plus the 月份订单 suffix, so key "11" shows 11月份订单.
			order_month.setText(Data_Month_Order.get(position) + "月份订单");
			order_month.setTextSize(16);
			order_month.setPadding(Helper.getdpbypx(45, Order.this), 0, 0, 0);
			order_month.setLayoutParams(order_month_params);
			return orderView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens OrderDetail for the tapped month, with month_have set to Order_true and month set
		// to the key, then finishes this screen so Back does not return to the month list.
		Intent intent = new Intent();
		System.out.println("此处跳转给OrderDetail的month"
				+ Data_Month_Order.get(position));
		intent.putExtra("month_have", "Order_true");
		intent.putExtra("month", Data_Month_Order.get(position));
		intent.setClass(Order.this, OrderDetail.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_top_back_btn_rl) {
			finish();
		} else if (v.getId() == R.id.order_second) {
			// The current month is absent from the list, so this label is the only way to reach
			// it; it sends the same extras as onItemClick, with the month as a string.
			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			System.out.println("month" + month);
			Intent intent = new Intent();
			intent.putExtra("month_have", "Order_true");
			intent.putExtra("month", month + "");
			intent.setClass(Order.this, OrderDetail.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 显示或隐藏屏幕正中间的加载动画
	 * 
	 * @param bShow
	 **/
	private void showLoadingProgress(boolean bShow) {
		if (bShow) {// 屏幕正中间加载的动画
			// Each show creates a new animator that turns the spinner from 0 to 360 degrees every
			// 2000 ms at constant speed.
			objectAnimator = ObjectAnimator.ofFloat(loading_progress,
					"rotation", 0f, 360f).setDuration(2000);
			objectAnimator.setInterpolator(new LinearInterpolator());
			// INFINITE repeats without end, so the spin stops only through cancel in
			// the hide branch.
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.start();
			load_bg.setVisibility(View.VISIBLE);
			loading_progress.setVisibility(View.VISIBLE);
		} else {
			load_bg.setVisibility(View.GONE);
			loading_progress.setVisibility(View.GONE);
			// objectAnimator is null until the first show; only the animator from the latest show
			// is cancelled.
			if (objectAnimator != null)
				objectAnimator.cancel();
		}
	}

}
