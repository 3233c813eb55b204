/*
 * Shows the about page: a background image and a centered text image loaded as bitmaps, a version
 * line and a company-name line placed by margins, a label whose long press copies a fixed text to
 * the clipboard, and a back button that closes the page. onCreate loads both bitmaps into fields
 * so onDestroy can recycle them. The title bar is sized once, on the first window-focus change,
 * guarded by isCreate. On each open the page also writes the UMENG_CHANNEL meta-data value to a
 * text file in external storage, and visits are reported to MobclickAgent in onResume and onPause.
 */
package com.obtevik;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.FileUtils;

import com.quavenor.AdsApplication;
import com.quavenor.Helper;
import com.umeng.analytics.MobclickAgent;
import com.utils.ViewParamsUtils;

/**
 * 关于我们部分
 * 
 */
public class NewAboutUsActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	/**
	 * True from onCreate until the first onWindowFocusChanged call, so the title bar layout there
	 * runs once per activity instance, not on every focus gain.
	 */
	private boolean isCreate = false;
	private RelativeLayout rback_btn = null;
	private ImageView aboutView = null;
	private ImageView new_about_bg = null;
	private TextView company_version;
	private TextView company_name_tx = null;
	private TextView weixin = null; // 公众号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_about);
		Helper.initSystemBar(this);

		// 按钮
		this.findViewById(R.id.aboutus_top_back_btn).setLayoutParams(
				ViewParamsUtils.getBtnParams(this));

		// bar
		isCreate = true;

		new_about_bg = (ImageView) this.findViewById(R.id.new_about_bg);
		// Kept in a field rather than a local so onDestroy can recycle it together with
		// about_bitmap.
		bitmap_bg = Helper.readBitMap(this, R.drawable.aboutus);
		new_about_bg.setImageBitmap(bitmap_bg);

		rback_btn = (RelativeLayout) this
				.findViewById(R.id.aboutus_top_back_btn_rl);
		rback_btn.setLayoutParams(ViewParamsUtils
				.getBtnRlParams(NewAboutUsActivity.this));

		rback_btn.setOnClickListener(this);
		aboutView = (ImageView) this.findViewById(R.id.about);

		// 关于语
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				Helper.getdpbypx(720, this), Helper.getdpbypx(1280, this));
		// The 720 by 1280 box from Helper.getdpbypx is centered in its RelativeLayout parent on
		// both axes, so no height offset is needed to keep the text image in the middle.
		rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 高度不需要减，即可显示在正中间

		about_bitmap = Helper.readBitMap(this, R.drawable.new_about_txt);
		aboutView.setImageBitmap(about_bitmap);
		aboutView.setLayoutParams(rl_params);

		company_version = (TextView) findViewById(R.id.company_version);
		RelativeLayout.LayoutParams version_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		version_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		version_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The version text is pinned to the parent's top and pushed down by the 617 margin, while
		// the company name below is anchored to the bottom with an 80 margin, so the two lines
		// track opposite edges when the screen height changes.
		version_params.topMargin = Helper.getdpbypx(617, this);
		company_version.setLayoutParams(version_params);

		company_name_tx = (TextView) findViewById(R.id.company_name_tx);
		RelativeLayout.LayoutParams company_name_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		company_name_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		company_name_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		company_name_params.bottomMargin = Helper.getdpbypx(80, this);
		company_name_tx.setLayoutParams(company_name_params);

		weixin = (TextView) findViewById(R.id.weixin);

		// A long press copies a fixed text to the system clipboard and shows the 复制完成 message
		// through AdsApplication.
		weixin.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Any exception from the clipboard service is caught and ignored, so a failed copy
				// shows no message and the page stays open.
				try {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (cmb != null) {
						// 将文本内容放到系统剪贴板里。
						cmb.setText("example_wx");
						AdsApplication.getInstance().showMsg("复制完成");
					}
				} catch (Exception e) {

				}
				// Returning false leaves the long click unconsumed, so the view may still run its
				// default long-press handling after the copy.
				return false;
			}
		});

		// 初始化渠道
		try {
			// The UMENG_CHANNEL meta-data value from Helper.getAppMetaData is written to
			// CHANNEL916.txt at the root of external storage; append is false, so each open
			// overwrites the earlier content, and any failure is ignored without stopping the page
			// from opening.
			String SDCARD = Environment.getExternalStorageDirectory().getPath()
					+ "/";
			String channel = Helper
					.getAppMetaData(NewAboutUsActivity.this, "UMENG_CHANNEL");
			FileUtils.writeFile(SDCARD + "CHANNEL916.txt", channel, false);
		} catch (Exception e) {

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change only: the aboutus_titlebar view gets full width, a height
		// of Helper.getdpbypx(110) and a top margin equal to Helper.getStatusBarHeight, then
		// isCreate is cleared.
		if (isCreate) {
			RelativeLayout title_bar_rl = (RelativeLayout) this
					.findViewById(R.id.aboutus_titlebar);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Helper.getdpbypx(110,
							NewAboutUsActivity.this));
			ll_params.topMargin = Helper
					.getStatusBarHeight(NewAboutUsActivity.this);

			title_bar_rl.setLayoutParams(ll_params);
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

	private Bitmap about_bitmap = null;
	private Bitmap bitmap_bg;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each bitmap is recycled and its field nulled; the null checks skip a bitmap that was
		// never set.
		if (about_bitmap != null) {
			about_bitmap.recycle();
			about_bitmap = null;
		}
		if (bitmap_bg != null) {
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		// System.gc only asks the runtime to collect; it does not guarantee the bitmap memory is
		// reclaimed at this point.
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// The back button container is the only view registered with this listener, so any other
		// id falls through to the empty default.
		switch (v.getId()) {

		// 返回按钮
		case R.id.aboutus_top_back_btn_rl:
			finish();
			break;
		default:
			break;
		}
	}

}
