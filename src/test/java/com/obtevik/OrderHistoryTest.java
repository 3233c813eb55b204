/*
 * Exercises OrderDetail (one month's orders in a SilderListView under a header row) and Order (the
 * earlier months) against orders created on the local server under a new token for each test. The
 * helpers create orders over HTTP, start a screen and wait for its rows, and read a row as
 * "title|price|phone|name(location)|status|time". They also fake touch gestures: a right-to-left
 * swipe opens a row, SilderListView records that row in DeleteNum, and a click on the row's holder
 * view then acts on the order. Row indexes in the helpers leave the header out, while adapter
 * positions include it, hence the +1 in the getItemAtPosition calls.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavenor.AdsApplication;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Order history (OrderDetail, Order) with the server's orders, and the rules its rows and month list rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
	/**
	 * Taken once when the class loads; MONTH is 1-based, to match the month labels and the month
	 * extra.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
	/**
	 * Seconds are dropped so that the HH:mm on a row matches hm(now).
	 */
	private final LocalDateTime now = LocalDateTime.now().withSecond(0);
	private String token;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void newToken() throws Exception {
		// Orders are created and listed under this token, so each test sees only the orders it
		// makes.
		token = TestSupport.newToken();
		AdsApplication.getInstance().saveToken(token);
	}

	@After
	public void network() {
		TestSupport.failRequests(null);
	}

	@Test
	public void orderButtonOpensThisMonthsOrders() throws Exception {
		// The contact lets the row show a name in front of the location.
		FakeContacts.install(new String[] { "张三", "13800138000" });
		String num = order("13800138000", "1002", now);
		FlowRechargeActivity main = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		main.findViewById(R.id.order_history_rl).performClick();
		Intent intent = started(main, OrderDetail.class);
		// The main screen opens OrderDetail for the current month, marked by month_have
		// "Flow_true".
		assertEquals("Flow_true", intent.getStringExtra("month_have"));
		// Package 1002 shows as 1024M at -18.0; an order from today reads 今天 with hour and minute,
		// followed by the order number.
		assertEquals("充值1024M |-18.0|13800138000 |张三(北京中国移动)|等待付款|今天  " + hm(now) + "   " + num,
				row(detail(intent, 1), 0));
	}

	@Test
	public void pullToRefreshShowsANewOrderThatClosesItself() throws Exception {
		String kept = order("13800138000", "1001", now);
		// The first order is listed before the second one exists, so only a pull can bring the
		// second in.
		SilderListView list = detail(thisMonth(), 1);
		String num = order("18601230000", "2001", now);
		// A 400-pixel downward drag from near the top is the pull that refreshes the list.
		drag(list, 100, 10, 100, 410);
		// The header plus two rows; the new order then sits at row 1.
		TestSupport.waitFor(() -> list.getChildCount() == 3);
		assertTrue(row(list, 1).startsWith("充值500M |-9.0|18601230000 |"));
		assertTrue(row(list, 1).endsWith(num));
		// Acting on the new row sets only its order to status 6 on the server, while the other
		// order stays at 1.
		swipeAndTapHolder(list, 1);
		TestSupport.waitFor(() -> ((OrderDetail.MessageItem) list.getItemAtPosition(2)).status_flag == 6);
		assertTrue(serverOrders().matches(".*\"order_num\":\"" + num + "\",[^}]*\"status\":6.*"));
		assertTrue(serverOrders().matches(".*\"order_num\":\"" + kept + "\",[^}]*\"status\":1.*"));
	}

	@Test
	public void swipeClosesAWaitingOrderThenDeletesItThenClosesALowerRowsOwnOrder() throws Exception {
		// Ten orders in all; with five rows on screen, the eight lower ones start out of view.
		String kept = order("13800138000", "1001", now), num = order("18601230000", "2001", now);
		List<String> lower = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			lower.add(order("13800138000", "1001", now));
		}
		SilderListView list = detail(thisMonth(), 5);
		// The first action on the waiting order closes it: status 6 locally, shown as 交易失败, while
		// row 0 still waits.
		swipeAndTapHolder(list, 1);
		TestSupport.waitFor(() -> ((OrderDetail.MessageItem) list.getItemAtPosition(2)).status_flag == 6
				&& row(list, 1).contains("|交易失败|"));
		assertTrue(row(list, 0).contains("|等待付款|"));
		assertTrue(serverOrders().matches(".*\"order_num\":\"" + num + "\",[^}]*\"status\":6.*"));
		// Once the order is closed, the swiped row's button reads 删除.
		assertEquals("删除", ((TextView) list.getChildAt(2).findViewById(R.id.delete)).getText().toString());
		// A second action on the same row deletes it: the first lower order moves up into row 1,
		// and the server no longer lists the deleted order.
		swipeAndTapHolder(list, 1);
		TestSupport.waitFor(() -> row(list, 1).endsWith(lower.get(0)));
		assertTrue(row(list, 0).endsWith(kept));
		assertFalse(serverOrders().contains(num));
		// the list has drawn its rows again; scrolled to the end, the last row closes its own order
		list.setSelection(9);
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == 9);
		// Row 8 is adapter position 9; swipeAndTapHolder subtracts the first visible position to
		// find its child view.
		swipeAndTapHolder(list, 8);
		TestSupport.waitFor(() -> ((OrderDetail.MessageItem) list.getItemAtPosition(9)).status_flag == 6);
		String orders = serverOrders();
		assertTrue(orders.matches(".*\"order_num\":\"" + lower.get(7) + "\",[^}]*\"status\":6.*"));
		// Exactly one order with status 6 remains: the deleted order is gone, and only the last
		// lower order has been closed.
		assertEquals(1, orders.split("\"status\":6").length - 1);
	}

	@Test
	public void aRowRecycledFromARechargingOrderStillSwipesOpen() throws Exception {
		// Ten orders plus the header make eleven positions, but only five rows fit, so the later
		// rows must scroll in.
		for (int i = 0; i < 10; i++) {
			order("13800138000", "1001", now);
		}
		SilderListView list = detail(thisMonth(), 5);
		// the stand-in makes only waiting orders; the rows shown turn to recharging (3), as the back end would
		for (int i = 1; i <= 5; i++) {
			((OrderDetail.MessageItem) list.getItemAtPosition(i)).status_flag = 3;
		}
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Waits until the redraw shows the recharging label on the last visible row.
		TestSupport.waitFor(() -> text(list.getChildAt(list.getChildCount() - 1), R.id.status).equals("正在充值"));
		// scrolled a little at a time, the rows that leave at the top are reused for those that come in
		for (int i = 0; i < 100 && (list.getLastVisiblePosition() < 10
				|| list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight()); i++) {
			// Small steps, so that rows leaving at the top are rebound at the bottom; the loop
			// ends once the last order is fully in view, or after 100 steps.
			list.scrollListBy(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(10, list.getLastVisiblePosition());
		// Row 9 is the last order (adapter position 10); its swipe must still open even though its
		// view was reused from a recharging row.
		swipeAndTapHolder(list, 9);
		TestSupport.waitFor(() -> ((OrderDetail.MessageItem) list.getItemAtPosition(10)).status_flag == 6);
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheRow() throws Exception {
		String num = order("13800138000", "1001", now);
		String close = TestSupport.SERVER + "/orders/" + num + "?token=" + token;
		// The order is closed on the server first, so the screen loads it as failed.
		TestSupport.http("DELETE", close, null);
		SilderListView list = detail(thisMonth(), 1);
		assertTrue(row(list, 0).contains("|交易失败|"));
		// A second DELETE on the server comes first, so the app's own delete that follows is
		// refused.
		TestSupport.http("DELETE", close, null);
		swipeAndTapHolder(list, 0);
		// the local server answers at once
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The header plus the one row that stays.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("|交易失败|"));
	}

	@Test
	public void aFailedRefreshKeepsTheRowsAndARefusedLoadStopsTheSpinners() throws Exception {
		String num = order("13800138000", "1001", now);
		SilderListView list = detail(thisMonth(), 1);
		View spinner = ((Activity) list.getContext()).findViewById(R.id.orderdetail_loading_progress);
		// Only order-list requests fail from here, so the pull's refresh fails.
		TestSupport.failRequests(".*/orders");
		drag(list, 100, 10, 100, 410);
		// The spinner shows during the refresh and hides on failure, and the old row is kept.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).endsWith(num));

		TestSupport.failRequests(null);
		// An unknown token gets both screens' loads refused, and each screen must still hide its
		// spinner.
		AdsApplication.getInstance().saveToken("unknown2");
		View months = Robolectric.buildActivity(Order.class).setup().get().findViewById(R.id.order_loading_progress);
		View rows = Robolectric.buildActivity(OrderDetail.class, thisMonth()).setup().get()
				.findViewById(R.id.orderdetail_loading_progress);
		TestSupport.waitFor(() -> months.getVisibility() == View.GONE && rows.getVisibility() == View.GONE);
	}

	@Test
	public void monthButtonOpensOrderWhoseMonthsOpenTheirOrders() throws Exception {
		// Two earlier months that are never the current one: a=1, b=2 in most months; a=2, b=3 in
		// January; a=1, b=3 in February.
		int a = MONTH == 1 ? 2 : 1, b = MONTH <= 2 ? 3 : 2;
		order("13800138000", "1001", now);
		order("13800138000", "1001", LocalDateTime.of(YEAR, a, 15, 10, 0));
		String num = order("18902010000", "3001", LocalDateTime.of(YEAR, b, 16, 10, 0));
		// The detail screen is opened only to reach its months button; the list's context is the
		// OrderDetail activity.
		OrderDetail detail = (OrderDetail) detail(thisMonth(), 1).getContext();
		detail.findViewById(R.id.orderdetail_second).performClick();
		Order order = Robolectric.buildActivity(Order.class, started(detail, Order.class)).setup().get();
		ListView months = order.findViewById(R.id.orderList);
		TestSupport.waitFor(() -> months.getChildCount() == 2);
		// Months are listed newest first, so b comes before a, and the current month is left out.
		assertEquals(Arrays.asList(b + "月份订单", a + "月份订单"), monthRows(months));
		// Tapping the first month opens its orders marked "Order_true"; an order from a past month
		// shows month-day, then the order number.
		months.performItemClick(months.getChildAt(0), 0, 0);
		Intent intent = started(order, OrderDetail.class);
		assertEquals("Order_true", intent.getStringExtra("month_have"));
		assertEquals(String.format("%02d-16   %s", b, num), text(detail(intent, 1).getChildAt(1), R.id.time));
		// Order's own button opens the current month, passed as an unpadded month number.
		order.findViewById(R.id.order_second).performClick();
		intent = started(order, OrderDetail.class);
		assertEquals("Order_true", intent.getStringExtra("month_have"));
		assertEquals("" + MONTH, intent.getStringExtra("month"));
	}

	@Test
	public void monthListSortsNewestFirstAndLeavesOutTheCurrentMonth() throws Exception {
		List<String> expected = new ArrayList<String>();
		// The current month is skipped both when creating orders and in the expected list; the
		// order added after it must not get a row of its own.
		for (String m : new String[] { "11", "10", "2", "1" }) {
			if (!m.equals("" + MONTH)) {
				order("13800138000", "1001", LocalDateTime.of(YEAR, Integer.parseInt(m), 15, 10, 0));
				expected.add(m + "月份订单");
			}
		}
		order("13800138000", "1001", now);
		ListView months = Robolectric.buildActivity(Order.class).setup().get().findViewById(R.id.orderList);
		TestSupport.waitFor(() -> months.getChildCount() == expected.size());
		assertEquals(expected, monthRows(months));
	}

	@Test
	public void rowsShowNameAndLocationFormsAndTodayOrDay() throws Exception {
		FakeContacts.install(new String[] { "张三", "13800138000" }, new String[] { "李四", "186-0123-0000" });
		// Another day of this month at 10:00, day 1, or day 2 when today is the 1st, so it never
		// reads as today.
		LocalDateTime other = now.withDayOfMonth(now.getDayOfMonth() == 1 ? 2 : 1).withHour(10);
		String a = order("13800138000", "1001", now), b = order("18601230000", "2001", other);
		// No contact has this number, so the name part is empty and only the bracketed location
		// shows.
		order("18902010000", "3001", now);
		SilderListView list = detail(thisMonth(), 3);
		assertTrue(row(list, 0).contains("|13800138000 |张三(北京中国移动)|等待付款|今天  " + hm(now) + "   " + a));
		assertTrue(row(list, 1).contains("|18601230000 |李四(上海中国联通)|等待付款|"
				+ other.format(DateTimeFormatter.ofPattern("MM-dd")) + "   " + b));
		assertTrue(row(list, 2).contains("|18902010000 |(广东中国电信)|"));
	}

	/** Creates an order of this test's token; the time is sent as the UTC wall clock of the given local time. */
	private String order(String phone, String pkg, LocalDateTime time) throws Exception {
		// The order number is cut out of the reply with a regex; if the reply holds no order_num,
		// the whole reply comes back instead.
		return TestSupport.http("POST", TestSupport.SERVER + "/orders", "{\"package_id\":\"" + pkg + "\",\"token\":\"" + token
				+ "\",\"pay_type\":\"1\",\"phone\":\"" + phone + "\",\"time\":\"" + time.toEpochSecond(ZoneOffset.UTC)
				+ "\",\"sign\":\"" + TestSupport.sign("x") + "\"}").replaceAll(".*\"order_num\":\"([^\"]+)\".*", "$1");
	}

	private String serverOrders() throws Exception {
		// Lists this token's orders for the current month as raw JSON, for the regex checks.
		return TestSupport.http("GET", TestSupport.SERVER + "/orders?month=" + now.format(DateTimeFormatter.ofPattern("yyyyMM"))
				+ "&token=" + token, null);
	}

	private static String hm(LocalDateTime t) {
		return t.format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	private static Intent thisMonth() {
		// The extra the main screen sends when it opens this month's orders.
		return new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("month_have", "Flow_true");
	}

	private static Intent started(Activity from, Class<?> to) {
		// Also checks the started activity's class, failing at once on a mismatch.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts OrderDetail and waits until the list has laid out the header and this many rows. */
	private static SilderListView detail(Intent intent, int rows) {
		SilderListView list = Robolectric.buildActivity(OrderDetail.class, intent).setup().get().findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getChildCount() == rows + 1);
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String row(SilderListView list, int i) {
		// Child 0 is the header, so row i is child i+1; only rows on screen have children.
		View v = list.getChildAt(i + 1);
		return text(v, R.id.title) + "|" + text(v, R.id.orderdetail_price) + "|" + text(v, R.id.phoneNumber) + "|"
				+ text(v, R.id.nameandlocation) + "|" + text(v, R.id.status) + "|" + text(v, R.id.time);
	}

	private static List<String> monthRows(ListView months) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < months.getChildCount(); i++) {
			shown.add(text(months.getChildAt(i), R.id.order_month));
		}
		return shown;
	}

	/** DOWN, four equal MOVE steps and UP, as one gesture. */
	private static void drag(SilderListView list, int x0, int y0, int x1, int y1) {
		// All events share one timestamp; with integer division, a 400-pixel drag moves 100 pixels
		// per step.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void swipeAndTapHolder(SilderListView list, int i) {
		// i counts rows without the header; i+1 minus the first visible position turns it into a
		// child index.
		View v = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
		// A 200-pixel right-to-left drag through the middle of the row is what opens it.
		drag(list, 280, v.getTop() + v.getHeight() / 2, 80, v.getTop() + v.getHeight() / 2);
		// SilderListView keeps the opened row index in a static field, which must equal i.
		assertEquals(i, SilderListView.DeleteNum);
		assertTrue(v.getScrollX() > 0);
		v.findViewById(R.id.holder).performClick();
	}
}
