/*
 * Checks, against the local server, how the launcher gets and keeps a token. A fresh start gets a
 * token that the server's auth endpoint accepts, and an unknown stored token is replaced. When
 * token requests are forced to fail, typing a number shows the offline toast and leaves the field
 * usable, and once failures are lifted the next number is looked up. The @After hook lifts forced
 * failures, so the other tests reach the server again.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.quavenor.AdsApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen starts and holds a token that the server issued, or asks again once a number needs one. */
@RunWith(RobolectricTestRunner.class)
public class FlowRechargeStartTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@After
	public void network() {
		// Passing null turns forced request failures off.
		TestSupport.failRequests(null);
	}

	@Test
	public void startGetsATokenFromTheServer() throws Exception {
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().isEmpty());
		String token = AdsApplication.getInstance().getNativeToken();
		// The server's auth endpoint must answer with "true" for the token the app stored.
		assertTrue(TestSupport.http("POST", TestSupport.SERVER + "/token/auth",
				"{\"token\":\"" + token + "\",\"time\":\"1\",\"sign\":\"" + TestSupport.sign("x") + "\"}").contains("true"));
		// The layout is inflated and the number field starts empty.
		assertNotEquals(null, activity.findViewById(R.id.leftmenu_frame));
		assertEquals("", ((AutoCompleteTextView) activity.findViewById(R.id.phone_num_auto_tv)).getText().toString());
	}

	@Test
	public void aStoredTokenThatTheServerDoesNotKnowIsReplaced() {
		// A token the server never issued, so the start-up check has to replace it.
		AdsApplication.getInstance().saveToken("unknown1");
		Robolectric.buildActivity(FlowRechargeActivity.class).setup();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().equals("unknown1"));
		assertFalse(AdsApplication.getInstance().getNativeToken().isEmpty());
	}

	@Test
	public void aNumberTypedWhileNoTokenCanBeHadStopsTheSpinnerAndTheNextGetsItsPackages() {
		// Requests to the token and token/auth paths fail from here on, so start-up cannot get a
		// token and shows the offline toast.
		TestSupport.failRequests(".*/token(/auth)?");
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		AutoCompleteTextView edit = activity.findViewById(R.id.phone_num_auto_tv);
		View spinner = activity.findViewById(R.id.loading_progress);
		String offline = "网络错误，请检查网络后重试";
		TestSupport.waitFor(() -> ShadowToast.showedToast(offline));
		// Reset so that the next wait only sees a toast caused by typing the number.
		ShadowToast.reset();
		edit.setText("13800138000");
		// The spinner is shown at once when a legal number is typed.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		TestSupport.waitFor(() -> ShadowToast.showedToast(offline));
		// After the failure the spinner is hidden, and the field stays enabled for another try.
		assertEquals(View.GONE, spinner.getVisibility());
		assertTrue(edit.isEnabled());
		// With failures lifted, the next number gets a token and its location.
		TestSupport.failRequests(null);
		edit.setText("18601230000");
		TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.locale)).getText().toString().equals("上海中国联通"));
		assertFalse(AdsApplication.getInstance().getNativeToken().isEmpty());
	}
}
