/*
 * Shows a confirmation screen with an icon, a confirm button near the bottom and a back button;
 * either button closes it. Views are laid out in initViews during onCreate, and the title bar is
 * sized once on the first window-focus change while isCreate is true. Visits are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.obtevik;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavenor.Helper;
import com.umeng.analytics.MobclickAgent;
import com.utils.ViewParamsUtils;

/**
 * 充值确认界面,付款成功or付款失败
 * 
 */
public class RechargeVerifyActivity extends Activity implements View.OnClickListener {
	private ImageView verify_icon = null;
	private LinearLayout.LayoutParams titlebar_params = null;
	private LinearLayout.LayoutParams ll_params = null;
	private RelativeLayout.LayoutParams rl_params = null;
	private Button verify_btn = null;
	/**
	 * Holds the back-button container after initViews and is reassigned to the titlebar view in
	 * onWindowFocusChanged, so it points to different views at different times.
	 */
	private RelativeLayout title_bar_rl = null;
	private boolean isCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_verify_activity);
		isCreate = true;
		Helper.initSystemBar(this);

		initViews();

	}

	private void initViews() {

		this.findViewById(R.id.top_back_btn).setLayoutParams(
				ViewParamsUtils.getBtnParams(this));

		title_bar_rl = (RelativeLayout) this.findViewById(R.id.top_back_btn_rl);
		title_bar_rl.setLayoutParams(ViewParamsUtils.getBtnRlParams(this));
		title_bar_rl.setOnClickListener(this);

		verify_icon = (ImageView) this.findViewById(R.id.verify_icon);

		// The icon is 100 by 100 with a 120 top margin and is centered horizontally within its
		// LinearLayout parent.
		ll_params = new LinearLayout.LayoutParams(Helper.getdpbypx(100, this),
				Helper.getdpbypx(100, this));
		ll_params.topMargin = Helper.getdpbypx(120, this);
		ll_params.gravity = Gravity.CENTER_HORIZONTAL;
		verify_icon.setLayoutParams(ll_params);

		verify_btn = (Button) this.findViewById(R.id.verify_btn);
		rl_params = new RelativeLayout.LayoutParams(
				Helper.getdpbypx(628, this), Helper.getdpbypx(79, this));
		rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Anchored to the bottom and raised by the 200 margin, so the button keeps a fixed
		// distance from the bottom edge whatever the screen height.
		rl_params.bottomMargin = Helper.getdpbypx(200, this);
		verify_btn.setLayoutParams(rl_params);

		verify_btn.setOnClickListener(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change only: the title bar gets full width, a height of 110
		// through Helper.getdpbypx and a top margin of Helper.getStatusBarHeight.
		if (isCreate) {
			title_bar_rl = (RelativeLayout) this.findViewById(R.id.titlebar);
			titlebar_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(110, this));
			titlebar_params.topMargin = Helper.getStatusBarHeight(this);
			title_bar_rl.setLayoutParams(titlebar_params);
			isCreate = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn_rl:
		// Back and confirm share one action, finishing the activity; clicks from any other id are
		// ignored because there is no default branch.
		case R.id.verify_btn:
			finish();
			break;
		}
	}

}
