/*
 * Receives payment result intents and hands them to IWXAPI.handleIntent with itself as the
 * handler. The outcome is recorded in the static errcode. onResp finishes the activity for codes
 * 0, -1 and -2; any other code leaves it open and errcode unchanged.
 */
package com.obtevik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obtevik.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Starts at 1 and is never reset here, so it keeps the last recorded result across activity
	 * instances for other code to read.
	 */
	public static int errcode = 1;  
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private TextView wx_result;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_result);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, and handleIntent processes it,
		// because onCreate does not run again when an existing instance is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("\u56de\u8c03\u6b64\u51fd\ufffd?");
		// 5: pay response
		if (resp.getType() == 5) {
			if( resp.errCode==0 ){ //成功  
					System.out.println("支付成功");
					errcode = 0;  
					this.finish();
			}else if( resp.errCode==-1 ){ //错误  
					System.out.println("返回错误");
					errcode = -1;  
					this.finish();
				   
			}else if( resp.errCode==-2 ){ //用户取消  
					System.err.println("用户取消");
					errcode = -2;  
					this.finish();
			}
			// Logged for every pay response, including codes that matched no branch.
			System.out.println("str:" + resp.errStr + "*******" + String.valueOf(resp.errCode));
		}
	}
}
