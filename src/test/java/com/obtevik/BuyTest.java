package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.entity.DatabaseHelper;
import com.obtevik.wxapi.WXPayEntryActivity;
import com.quavenor.AdsApplication;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A row's buy image opens PayActivity with signed orders; paying ends in result 5000 and the number kept. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	private FlowRechargeActivity main;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@After
	public void unpaid() {
		WXAPIFactory.answerPaid(false);
		PayTask.answerPaid(false);
		WXPayEntryActivity.errcode = 1;
	}

	/** Types 13800138000, taps the first row's buy image and returns the intent it started. */
	private Intent buy() {
		main = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().isEmpty());
		((AutoCompleteTextView) main.findViewById(R.id.phone_num_auto_tv)).setText("13800138000");
		ListView list = main.findViewById(R.id.package_list);
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.buy).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps pay, lets the WeChat stand-in answer and comes back to the pay screen. */
	private void payByWeChat(ActivityController<PayActivity> pay) {
		ShadowActivity shadow = shadowOf(pay.get());
		pay.get().findViewById(R.id.pay).performClick();
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXPayEntryActivity.class, shadow.getNextStartedActivity()).setup();
		pay.pause().resume();
	}

	@Test
	public void aRowsBuyImageOpensTheSignedOrdersAndWeChatPaysThem() throws Exception {
		Intent order = buy();
		assertEquals(PayActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("10元", order.getStringExtra("price"));
		String token = AdsApplication.getInstance().getNativeToken();
		for (String extra : new String[] { "order", "order_wx" }) {
			JSONObject json = new JSONObject(order.getStringExtra(extra));
			assertEquals("1001 " + token + " 13800138000 " + (extra.equals("order") ? "2" : "1"), json.getString("package_id")
					+ " " + json.getString("token") + " " + json.getString("phone") + " " + json.getString("pay_type"));
			assertEquals(128, Base64.getMimeDecoder().decode(json.getString("sign")).length);
		}
		ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, order).setup();
		TextView failed = pay.get().findViewById(R.id.pay_failed_tv);
		payByWeChat(pay);
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals("支付失败，请重试", failed.getText().toString());

		WXAPIFactory.answerPaid(true);
		payByWeChat(pay);
		ShadowActivity shadow = shadowOf(pay.get());
		assertEquals(5000, shadow.getResultCode());
		assertEquals(RechargeVerifyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(pay.get().isFinishing());
		shadowOf(main).receiveResult(order, 5000, null);
		assertEquals("138 0013 8000", DatabaseHelper.getInstance(main).exeScalar("select phone_num from RECENT"));
		DatabaseHelper.destoryInstance();
	}

	@Test
	public void alipayAnswersOnItsOwnThreadUnpaidThenPaid() {
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, buy()).setup().get();
		pay.findViewById(R.id.alipay_mode).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_ok_png).getVisibility());
		TextView failed = pay.findViewById(R.id.pay_failed_tv);
		pay.findViewById(R.id.pay).performClick();
		TestSupport.waitFor(() -> failed.getVisibility() == View.VISIBLE);
		PayTask.answerPaid(true);
		pay.findViewById(R.id.pay).performClick();
		TestSupport.waitFor(pay::isFinishing);
		assertEquals(5000, shadowOf(pay).getResultCode());
	}
}
