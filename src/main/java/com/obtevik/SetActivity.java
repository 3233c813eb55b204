/*
 * Settings screen with a back button, a check-for-update row and an exit row that asks for
 * confirmation in a dialog. The title bar is sized once on the first window-focus change.
 * Confirming exit writes two config flags, turns off the Setting singleton, finishes the
 * FlowRechargeActivity instance and this activity, cancels the notification with id
 * R.string.app_name and then kills the process, in that order. Visits are reported to
 * MobclickAgent.
 */
package com.obtevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavenor.Helper;
import com.quavenor.OpDef;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.utils.ViewParamsUtils;

/**
 * 
 * 模块功能：设置<br>
 * 
 */
public class SetActivity extends Activity implements View.OnClickListener {
	private RelativeLayout exitLayout = null;
	private RelativeLayout checkupdate = null;

	private RelativeLayout title_bar_rl = null;

	private boolean isCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		isCreate = true;
		Helper.initSystemBar(this);

		this.findViewById(R.id.top_back_btn).setLayoutParams(
				ViewParamsUtils.getBtnParams(this));

		// title_bar_rl first holds the back-button container; onWindowFocusChanged later reassigns
		// it to the titlebar view.
		title_bar_rl = (RelativeLayout) this.findViewById(R.id.top_back_btn_rl);
		title_bar_rl.setLayoutParams(ViewParamsUtils.getBtnRlParams(this));
		title_bar_rl.setOnClickListener(this);

		checkupdate = (RelativeLayout) this.findViewById(R.id.checkupdate);
		checkupdate.setOnClickListener(this);
		exitLayout = (RelativeLayout) this.findViewById(R.id.exit);
		exitLayout.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change only: full width, a height of 110 through
		// Helper.getdpbypx and a top margin of Helper.getStatusBarHeight, then isCreate is
		// cleared.
		if (isCreate) {
			title_bar_rl = (RelativeLayout) this.findViewById(R.id.titlebar);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(
							110, this));
			ll_params.topMargin = Helper.getStatusBarHeight(this);

			title_bar_rl.setLayoutParams(ll_params);

			isCreate = false;
		}
	}

	@Override
	public void onResume() {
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
			finish();
			break;
		case R.id.checkupdate:
			// Logs the click event, notifies FlowRechargeActivity through its static onMenuUpdate,
			// then starts a forced update check with UmengUpdateAgent.
			MobclickAgent.onEvent(SetActivity.this, OpDef.clickMenuUpdate);
			FlowRechargeActivity.onMenuUpdate();

			UmengUpdateAgent.forceUpdate(SetActivity.this);

			break;

		case R.id.exit:
			onExit();
			break;
		}
	}

	private void onExit() {
		// Any exception while building or showing the dialog is caught and dropped, so no dialog
		// appears.
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.exit_dialog, null);
			builder.setView(relativeLayout);
			// dialog is final so the click listener below can dismiss it.
			final AlertDialog dialog = builder.create();
			Button ensureButton = (Button) relativeLayout
					.findViewById(R.id.ensure_exit);
			Button cancleButton = (Button) relativeLayout
					.findViewById(R.id.cancle_exit);
			// One listener serves both dialog buttons and tells them apart by view id.
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.ensure_exit) {
						Helper.PrintLog("exit");

						try {
							// The exit flags are written first, before the process is killed; if
							// any step throws, the catch ends the sequence and the later steps,
							// including the kill, do not run.
							Helper.WriteConfigBooleanData(SetActivity.this,
									"exit", true);

							MobclickAgent.onEvent(SetActivity.this, OpDef.exitPageClickEnsure);

							Helper.WriteConfigBooleanData(SetActivity.this,
									"ensureclose", true);

							// 2、关闭全局的Setting开关
							Setting.getInstance().setEnabled(false);

							// 4、执行关闭界面的动作
							FlowRechargeActivity.getFlowRechargeActivity()
									.finish();

							// 5.发送信息清除状态栏图标
							NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							if (nm != null) {
								// Cancels any notification with the id R.string.app_name; the null
								// check skips this when the service is not returned.
								nm.cancel(R.string.app_name);
							}

							// 6、关闭dialog
							dialog.dismiss();

							// 7、关闭结束当前界面
							SetActivity.this.finish();

							// The kill comes after every finish call, so the process ends even
							// though finish alone would only close the activities.
							Helper.PrintLog("exit finished");

							// 杀死进程
							android.os.Process.killProcess(android.os.Process.myPid());
						} catch (Exception e) {

						}

					} else if (v.getId() == R.id.cancle_exit) {
						// Cancel only dismisses the dialog and leaves the config flags and Setting
						// unchanged.
						dialog.dismiss();
					}
				}
			};
			ensureButton.setOnClickListener(onClickListener);
			cancleButton.setOnClickListener(onClickListener);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// An alpha of 0.85 makes the whole dialog window partly transparent.
			lp.alpha = 0.85f; // 透明度
			dialogWindow.setAttributes(lp);
			dialog.show();
		} catch (Exception e) {
		}
	}
}
