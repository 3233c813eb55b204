/*
 * Drives FlowRechargeActivity under Robolectric in three ways: through a contact pick served by
 * FakeContacts, through recent numbers seeded into the RECENT table and shown in the auto-complete
 * drop-down, and through the private clearPhoneNumber called by reflection. The recent-number test
 * writes its rows through DatabaseHelper and drops the singleton before the activity starts, so
 * the activity's own getInstance builds a new helper over the seeded table. Location labels are
 * not set at once when the number changes, so those checks poll with TestSupport.waitFor.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.adapter.AutoCompleteTextAdapter;
import com.entity.DatabaseHelper;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked contact's number arrives cleaned; recent numbers drop down and the last row clears them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndRecentTest {

	/**
	 * Starts the shared test server once, before any test of this class runs.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Works on any view that holds the id; a ClassCastException or NullPointerException is thrown
	 * if the id is missing or is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aPickedContactsNumberArrivesCleaned() {
		// Installs one contact with id 1, whose number carries a country prefix, spaces and
		// dashes; the result Uri below names contact 1, so the activity's query finds it.
		FakeContacts.install(new String[] { "张三", "+86 138-0013-8000" });
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		activity.findViewById(R.id.btn_phone_book_rl).performClick();
		// The phone-book button must start a pick on the contacts Uri, and that same intent is
		// then answered with an OK result.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		// The prefix and the separators are dropped, and the field's formatter regroups the digits
		// 3-4-4.
		assertEquals("138 0013 8000", text(activity.getWindow().getDecorView(), R.id.phone_num_auto_tv));
		// The location comes after a lookup, so it is polled rather than read once.
		TestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.locale).equals("北京中国移动"));
	}

	@Test
	public void recentNumbersDropDownWithNameAndLocationAndTheLastRowClearsThem() {
		// Seeds two recent numbers directly into the RECENT table, the second with an empty name.
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		for (String[] row : new String[][] { { "138 0013 8000", "张三", "北京中国移动" }, { "186 0123 0000", "", "上海中国联通" } }) {
			ContentValues values = new ContentValues();
			values.put("phone_num", row[0]);
			values.put("name", row[1]);
			values.put("location", row[2]);
			db.insert("RECENT", values);
		}
		// Dropping the singleton here makes the activity's getInstance build its own helper.
		DatabaseHelper.destoryInstance();
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		AutoCompleteTextView edit = activity.findViewById(R.id.phone_num_auto_tv);
		AutoCompleteTextAdapter adapter = (AutoCompleteTextAdapter) edit.getAdapter();
		// a cleared field filters with no prefix: the same rows
		edit.setText("");
		// Two seeded rows plus the extra last row that clears them gives a count of 3.
		TestSupport.waitFor(() -> adapter.getCount() > 0);
		assertEquals(3, adapter.getCount());
		assertEquals("138 0013 8000", text(adapter.getView(0, null, null), R.id.phone_num));
		edit.setText("1");
		// The prefix "1" matches both seeded numbers, so the count is again 2 rows plus the clear
		// row.
		TestSupport.waitFor(() -> adapter.getCount() == 3);
		View row = adapter.getView(0, null, null);
		assertEquals("138 0013 8000 张三 (北京中国移动)",
				text(row, R.id.phone_num) + " " + text(row, R.id.name) + " " + text(row, R.id.location));
		// The second row has an empty name, so only its location is checked; locations are shown
		// in parentheses.
		assertEquals("(上海中国联通)", text(adapter.getView(1, null, null), R.id.location));
		// The last row shows the clear_phone string in the number column.
		assertEquals(activity.getString(R.string.clear_phone), text(adapter.getView(2, null, null), R.id.phone_num));
		// Robolectric never reports the window visible, so the view would not open its drop-down itself
		edit.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		// Completing with index 2, the clear row, is what empties the table.
		edit.setListSelection(2);
		edit.performCompletion();
		// A fresh helper reads the count, so the check sees the stored table.
		assertEquals(0, DatabaseHelper.getInstance(activity).getCount("RECENT"));
		// Dropped again so the next test does not reuse this helper.
		DatabaseHelper.destoryInstance();
		assertTrue(adapter.getAllItems().isEmpty());
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void clearPhoneNumberDropsCountryAndIpDialPrefixesFromLongNumbersOnly() throws Exception {
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).get();
		Method clear = FlowRechargeActivity.class.getDeclaredMethod("clearPhoneNumber", String.class);
		clear.setAccessible(true);
		// A country code written with 00 or +, and dial prefixes with or without a space, all
		// reduce to the 11-digit number; the input is used as the assertion message.
		for (String number : new String[] { "0086 13800138000", "+8613800138000", "1795113800138000", "12593 13800138000" }) {
			assertEquals(number, "13800138000", clear.invoke(activity, number));
		}
		// These are too short once the prefix is removed (9 digits and 5 digits), so they come
		// back unchanged.
		assertEquals("+8613800138", clear.invoke(activity, "+8613800138"));
		assertEquals("+86 10086", clear.invoke(activity, "+86 10086"));
	}
}
