/*
 * Each test starts the activity and waits for a token, then types a number and polls until its
 * location label and package list appear. rows() flattens the list's visible children into "size
 * price gift;" strings. The month-end test moves the date through the recharge.today system
 * property, and the @After hook puts back a mid-month date so that the following tests list
 * packages.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavenor.AdsApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A typed number lists its packages (or the month-end picture); slow / fast swap the list. */
@RunWith(RobolectricTestRunner.class)
public class NumberEntryTest {
	private FlowRechargeActivity activity;
	private AutoCompleteTextView edit;
	private ListView list;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void start() {
		// Rebuilt for every test, so no list or field state carries over.
		activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().isEmpty());
		edit = activity.findViewById(R.id.phone_num_auto_tv);
		list = activity.findViewById(R.id.package_list);
	}

	@After
	public void ordinaryDay() {
		// Runs after every test; without it, a month-end date set by one test would stay for the
		// next.
		System.setProperty("recharge.today", "2015-03-10");
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The rows shown: size, price and gift of each. */
	private String rows() {
		// Drains the main looper so that the list has laid out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// An empty gift still leaves its separating space, for example "500M 10元 ;".
			rows.append(text(row.findViewById(R.id.flow_size))).append(' ').append(text(row.findViewById(R.id.price))).append(' ')
					.append(text(row.findViewById(R.id.description))).append(';');
		}
		return rows.toString();
	}

	private void type(String number, String locale) {
		edit.setText(number);
		// Both the location and the rows are polled, because neither is set synchronously by
		// setText.
		TestSupport.waitFor(() -> text(activity.findViewById(R.id.locale)).equals(locale) && list.getChildCount() > 0);
	}

	@Test
	public void aLegalNumberListsItsSlowPackagesWithLocationAndIsp() {
		type("13800138000", "北京中国移动");
		// The entered digits come back regrouped 3-4-4.
		assertEquals("138 0013 8000", edit.getText().toString());
		assertEquals("500M 10元 ;1G 18元 50M;", rows());
		assertEquals(activity.getString(R.string.slow_tip), text(activity.findViewById(R.id.recharge_tip)));
	}

	@Test
	public void anIllegalNumberToastsAndTheMonthEndShowsItsPicture() {
		edit.setText("12345678901");
		// A number that fails the format check toasts at once, with no wait.
		assertEquals(activity.getString(R.string.phone_num_format_tip), ShadowToast.getTextOfLatestToast());
		// February 28th is the last day of that month, so the next legal number shows the
		// month-end picture instead of the package content.
		System.setProperty("recharge.today", "2015-02-28");
		edit.setText("13800138000");
		View monthEnd = activity.findViewById(R.id.flow_recharge_activity_endingmonth);
		TestSupport.waitFor(() -> monthEnd.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.flow_recharge_content).getVisibility());
	}

	@Test
	public void fastAndSlowSwapTheListAndTheTip() {
		type("13800138000", "北京中国移动");
		// Fast shows its own single package and tip, and slow brings back the first list and tip.
		activity.findViewById(R.id.imgbtn_fast).performClick();
		assertEquals("2G 35元 50M;", rows());
		assertEquals(activity.getString(R.string.fast_tip), text(activity.findViewById(R.id.recharge_tip)));
		activity.findViewById(R.id.imgbtn_slow).performClick();
		assertEquals("500M 10元 ;1G 18元 50M;", rows());
		assertEquals(activity.getString(R.string.slow_tip), text(activity.findViewById(R.id.recharge_tip)));
		// a number without fast packages hides the fast button
		type("18902010000", "广东中国电信");
		assertEquals("1G 15元 50M;", rows());
		// With no fast packages for this number, only one row is listed and the fast button is
		// gone.
		assertEquals(View.GONE, activity.findViewById(R.id.imgbtn_fast).getVisibility());
	}
}
