// Stand-in for the WeChat SDK's WXAPIFactory. Billing stand-in, no network: sendReq(PayReq) answers
// as WeChat would by opening <package>.wxapi.WXPayEntryActivity with a pay response in the extras,
// unpaid (errCode -2) unless a test called answerPaid(true) (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "wxapi.resp.type";
	private static final String EXTRA_ERR_CODE = "wxapi.resp.errCode";
	private static final String EXTRA_ERR_STR = "wxapi.resp.errStr";
	private static boolean sPaid;

	/** Test switch: later pay answers are paid (errCode 0) or not (errCode -2). */
	public static void answerPaid(boolean paid) {
		sPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// This stub returns false for any other request, such as sharing a message, where
				// the WeChat SDK hands it to WeChat.
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, sPaid ? 0 : -2);
				intent.putExtra(EXTRA_ERR_STR, sPaid ? "" : "用户取消");
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
