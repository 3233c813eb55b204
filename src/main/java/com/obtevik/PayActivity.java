package com.obtevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtevik.wxapi.WXPayEntryActivity;
import com.quavenor.Helper;
import com.quavenor.OpDef;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.utils.Constants;
import com.utils.ViewParamsUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 支付界面：微信支付或支付宝支付所选套餐
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final int PAY_WX = 1;
	private static final int PAY_ALI = 2;

	private LinearLayout.LayoutParams titlebar_params = null;
	private LinearLayout.LayoutParams ll_params = null;
	private RelativeLayout.LayoutParams rl_params = null;
	private RelativeLayout title_bar_rl = null;
	private TextView price_tv = null;
	private TextView pay_failed_tv = null;
	private ImageView pay_ok_png = null;
	private ImageView wx_pay_ok_png = null;
	private boolean isCreate = false;
	private int payMode = PAY_WX;
	// 已调起微信支付，回到本界面时读取 WXPayEntryActivity.errcode
	private boolean wxPaying = false;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		isCreate = true;
		Helper.initSystemBar(this);
		MobclickAgent.onEvent(this, OpDef.enterPay);

		initViews();
		price_tv.setText("支付金额：" + getIntent().getStringExtra("price"));
		choosePayMode(PAY_WX);
	}

	private void initViews() {
		this.findViewById(R.id.top_back_btn).setLayoutParams(ViewParamsUtils.getBtnParams(this));

		title_bar_rl = (RelativeLayout) this.findViewById(R.id.top_back_btn_rl);
		title_bar_rl.setLayoutParams(ViewParamsUtils.getBtnRlParams(this));
		title_bar_rl.setOnClickListener(this);

		price_tv = (TextView) this.findViewById(R.id.price);
		ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_params.leftMargin = Helper.getdpbypx(48, this);
		ll_params.topMargin = Helper.getdpbypx(40, this);
		ll_params.bottomMargin = Helper.getdpbypx(40, this);
		price_tv.setLayoutParams(ll_params);

		ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(110, this));
		View alipay_mode = this.findViewById(R.id.alipay_mode);
		alipay_mode.setLayoutParams(ll_params);
		alipay_mode.setOnClickListener(this);
		View wx_pay_mode = this.findViewById(R.id.wx_pay_mode);
		wx_pay_mode.setLayoutParams(ll_params);
		wx_pay_mode.setOnClickListener(this);

		pay_ok_png = (ImageView) this.findViewById(R.id.pay_ok_png);
		pay_ok_png.setLayoutParams(getCheckParams());
		wx_pay_ok_png = (ImageView) this.findViewById(R.id.wx_pay_ok_png);
		wx_pay_ok_png.setLayoutParams(getCheckParams());

		Button pay = (Button) this.findViewById(R.id.pay);
		ll_params = new LinearLayout.LayoutParams(Helper.getdpbypx(628, this), Helper.getdpbypx(79, this));
		ll_params.topMargin = Helper.getdpbypx(80, this);
		ll_params.gravity = Gravity.CENTER_HORIZONTAL;
		pay.setLayoutParams(ll_params);
		pay.setOnClickListener(this);

		pay_failed_tv = (TextView) this.findViewById(R.id.pay_failed_tv);
		ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_params.topMargin = Helper.getdpbypx(30, this);
		ll_params.gravity = Gravity.CENTER_HORIZONTAL;
		pay_failed_tv.setLayoutParams(ll_params);
	}

	private RelativeLayout.LayoutParams getCheckParams() {
		rl_params = new RelativeLayout.LayoutParams(Helper.getdpbypx(40, this), Helper.getdpbypx(40, this));
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_params.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_params.rightMargin = Helper.getdpbypx(48, this);
		return rl_params;
	}

	private void choosePayMode(int mode) {
		payMode = mode;
		wx_pay_ok_png.setVisibility(mode == PAY_WX ? View.VISIBLE : View.INVISIBLE);
		pay_ok_png.setVisibility(mode == PAY_ALI ? View.VISIBLE : View.INVISIBLE);
	}

	// 向服务器下单，再把支付参数交给所选的支付方式
	private void requestOrder() {
		final int mode = payMode;
		pay_failed_tv.setVisibility(View.GONE);
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.setBodyEntity(new StringEntity(getIntent().getStringExtra(mode == PAY_WX ? "order_wx" : "order")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.Server_url + Constants.ORDER, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Helper.PrintLog("order result = " + responseInfo.result);
				if (!Helper.realSuccess(responseInfo.result)) {
					showFailed(getString(R.string.pay_connect_error));
				} else if (mode == PAY_WX) {
					wxPay(responseInfo.result);
				} else {
					aliPay(JSONUtils.getString(responseInfo.result, "order_info", ""));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Helper.PrintLog("order failed : " + msg);
				showFailed(getString(R.string.pay_connect_error));
			}
		});
	}

	private void wxPay(String result) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = JSONUtils.getString(result, "appid", "");
		req.partnerId = JSONUtils.getString(result, "partnerid", "");
		req.prepayId = JSONUtils.getString(result, "prepayid", "");
		req.packageValue = JSONUtils.getString(result, "package", "");
		req.nonceStr = JSONUtils.getString(result, "noncestr", "");
		req.timeStamp = JSONUtils.getString(result, "timestamp", "");
		req.sign = JSONUtils.getString(result, "sign", "");
		// 清掉上一次的结果，避免误读
		WXPayEntryActivity.errcode = 1;
		wxPaying = true;
		api.sendReq(req);
	}

	private void aliPay(final String order_info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(PayActivity.this).pay(order_info, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && result.contains("resultStatus={9000}")) {
							paySucc();
						} else {
							payFailed(OpDef.alipayFailed);
						}
					}
				});
			}
		}).start();
	}

	private void paySucc() {
		MobclickAgent.onEvent(this, OpDef.paySucc);
		setResult(Constants.UpdateRecentCode);
		startActivity(new Intent(this, RechargeVerifyActivity.class));
		finish();
	}

	private void payFailed(String event) {
		MobclickAgent.onEvent(this, event);
		showFailed("支付失败，请重试");
	}

	private void showFailed(String msg) {
		pay_failed_tv.setText(msg);
		pay_failed_tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isCreate) {
			title_bar_rl = (RelativeLayout) this.findViewById(R.id.titlebar);
			titlebar_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(110, this));
			titlebar_params.topMargin = Helper.getStatusBarHeight(this);
			title_bar_rl.setLayoutParams(titlebar_params);
			isCreate = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 微信支付结果：0 成功，-1/-2 失败
		if (wxPaying && WXPayEntryActivity.errcode != 1) {
			wxPaying = false;
			if (WXPayEntryActivity.errcode == 0) {
				paySucc();
			} else {
				payFailed(OpDef.payFailed);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn_rl:
			finish();
			break;
		case R.id.alipay_mode:
			choosePayMode(PAY_ALI);
			break;
		case R.id.wx_pay_mode:
			choosePayMode(PAY_WX);
			break;
		case R.id.pay:
			MobclickAgent.onEvent(this, OpDef.clickPay);
			requestOrder();
			break;
		}
	}
}
