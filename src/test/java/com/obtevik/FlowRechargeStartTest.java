package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.quavenor.AdsApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher screen starts and holds a token that the server issued. */
@RunWith(RobolectricTestRunner.class)
public class FlowRechargeStartTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void startGetsATokenFromTheServer() throws Exception {
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().isEmpty());
		String token = AdsApplication.getInstance().getNativeToken();
		assertTrue(TestSupport.http("POST", TestSupport.SERVER + "/token/auth",
				"{\"token\":\"" + token + "\",\"time\":\"1\",\"sign\":\"" + TestSupport.sign("x") + "\"}").contains("true"));
		assertNotEquals(null, activity.findViewById(R.id.leftmenu_frame));
		assertEquals("", ((AutoCompleteTextView) activity.findViewById(R.id.phone_num_auto_tv)).getText().toString());
	}

	@Test
	public void aStoredTokenThatTheServerDoesNotKnowIsReplaced() {
		AdsApplication.getInstance().saveToken("unknown1");
		Robolectric.buildActivity(FlowRechargeActivity.class).setup();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().equals("unknown1"));
		assertFalse(AdsApplication.getInstance().getNativeToken().isEmpty());
	}
}
