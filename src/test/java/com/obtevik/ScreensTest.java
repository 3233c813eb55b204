/*
 * Checks four separate hooks, each driven by Robolectric. They are the help activity's WebView and
 * back handling, the recharge confirmation button, the WeChat pay callback activity recording an
 * error code from a result intent, and the connectivity broadcast writing a network type into a
 * system property. The @After hook resets WXPayEntryActivity.errcode to 1 and the pay answer to
 * unpaid, because both are static and would otherwise carry over into the next test.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obtevik.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** Help page, recharge confirmation, WeChat pay callback, connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@After
	public void reset() {
		WXPayEntryActivity.errcode = 1;
		WXAPIFactory.answerPaid(false);
	}

	@Test
	public void problemLinkOpensTheFaqWhereBackWalksTheHistoryAndDownloadsGoToView() {
		FlowRechargeActivity main = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		main.findViewById(R.id.problem).performClick();
		// The problem link starts the help activity, which loads the FAQ page into its WebView.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdsHelpActivity.class.getName(), intent.getComponent().getClassName());
		AdsHelpActivity help = Robolectric.buildActivity(AdsHelpActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) help.findViewById(R.id.help_web));
		assertEquals("http://m.flowhelp.example/help/faq.html", web.getLastLoadedUrl());

		// With history present, both the back key and the top back button go back in the WebView
		// instead of closing, hence two goBack calls and no finish.
		web.setCanGoBack(true);
		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		help.findViewById(R.id.help_top_back_btn_rl).performClick();
		assertEquals(2, web.getGoBackInvocations());
		assertFalse(help.isFinishing());

		// A download is handed on as a VIEW intent for the same URL.
		web.getDownloadListener().onDownloadStart("http://m.flowhelp.example/app.apk", "", "", "", 1);
		Intent view = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.flowhelp.example/app.apk", view.getDataString());

		// With no history left, the top back button finishes the activity.
		web.setCanGoBack(false);
		help.findViewById(R.id.help_top_back_btn_rl).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void rechargeVerifyButtonClosesIt() {
		RechargeVerifyActivity verify = Robolectric.buildActivity(RechargeVerifyActivity.class).setup().get();
		verify.findViewById(R.id.verify_btn).performClick();
		assertTrue(verify.isFinishing());
	}

	@Test
	public void weChatPayCallbackRecordsTheErrCodeAndFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		IWXAPI api = WXAPIFactory.createWXAPI(app, "id");
		api.sendReq(new PayReq());
		// With the answer set to unpaid, the request produces a result intent for the callback
		// activity.
		Intent unpaid = shadowOf(app).getNextStartedActivity();
		WXAPIFactory.answerPaid(true);
		api.sendReq(new PayReq());
		Intent paid = shadowOf(app).getNextStartedActivity();
		// A copy of the unpaid result with errCode set to -1, for the error case.
		Intent error = new Intent(unpaid).putExtra("wxapi.resp.errCode", -1);

		Intent[] intents = { unpaid, paid, error };
		// Each index pairs an intent with the code it must leave in errcode.
		int[] codes = { -2, 0, -1 };
		for (int i = 0; i < codes.length; i++) {
			// Each start reads the code into the static errcode and finishes at once.
			WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intents[i]).setup().get();
			assertEquals(codes[i], WXPayEntryActivity.errcode);
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void connectivityChangeOnWifiGivesType1AndIsIgnoredWhileDisconnected() {
		// Cleared so that the first check only passes on a value the broadcast wrote.
		System.clearProperty("VpnRouter.networkType");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		// A connected Wi-Fi network makes the receiver write "1".
		assertEquals("1", System.getProperty("VpnRouter.networkType"));

		// A disconnected network must leave the property untouched, so it still reads "1".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", System.getProperty("VpnRouter.networkType"));
	}
}
