/*
 * Checks the display rules of PackageInfo directly, and checks the number field's formatter by
 * editing its Editable and reading the text and the cursor together. The formatter test first
 * waits until the app holds a token and only then edits the field.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;

import com.entity.PackageInfo;
import com.quavenor.AdsApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the package list and the number field rest on: package sizes / prices and the formatter's cursor. */
@RunWith(RobolectricTestRunner.class)
public class FlowRechargeRulesTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void packageSizesInGigabytesOnlyForWholeGigabytesAndPricesInYuan() {
		PackageInfo info = new PackageInfo();
		// Whole multiples of 1024 are shown in G (2048 gives 2G), and everything else stays in M.
		// The cases run in order on one object: an unparsable or null size leaves the previous
		// 1536M in place.
		String[][] cases = { { "2048", "2G" }, { "1024", "1G" }, { "1000", "1000M" }, { "1536", "1536M" }, { "abc", "1536M" },
				{ null, "1536M" } };
		for (String[] c : cases) {
			info.setSize(c[0]);
			assertEquals(c[0], c[1], info.getSize());
		}
		info.setPrice("10");
		assertEquals("10元", info.getPrice());
		info.setPrice(null);
		// The price is the stored value with 元 appended, even when that value is null.
		assertEquals("null元", info.getPrice());
	}

	/** Sets the digits, then inserts (or with null deletes) one character at a place; gives "text|cursor". */
	private static String edit(AutoCompleteTextView view, String digits, int at, String insert) {
		// setText runs the formatter first, so the position "at" counts within the formatted text,
		// spaces included.
		view.setText(digits);
		view.setSelection(at);
		if (insert == null) {
			view.getText().delete(at, at + 1);
		} else {
			view.getText().insert(at, insert);
		}
		// The cursor is read after the formatter has rewritten the text.
		return view.getText() + "|" + view.getSelectionStart();
	}

	@Test
	public void theFormatterKeepsTheCursorBesideTheTypedOrDeletedDigit() {
		FlowRechargeActivity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		TestSupport.waitFor(() -> !AdsApplication.getInstance().getNativeToken().isEmpty());
		AutoCompleteTextView view = activity.findViewById(R.id.phone_num_auto_tv);
		String digits = "123456789012"; // shown "123 4567 89012"; never a legal number, so nothing is looked up
		// Worked example: typing "4" at position 3 of "123" gives "123 4", with the cursor at 5,
		// after the new space and the 4.
		assertEquals("123 4|5", edit(view, "123", 3, "4"));
		// Inserting a digit regroups everything that follows it, and the cursor lands just after
		// the inserted digit (positions 5, 10 and 6).
		assertEquals("123 0456 789012|5", edit(view, digits, 3, "0"));
		assertEquals("123 4567 089012|10", edit(view, digits, 8, "0"));
		assertEquals("123 4056 789012|6", edit(view, digits, 5, "0"));
		// Deleting at 3 removes only the space; the digits regroup unchanged and the cursor goes
		// to the end, position 14.
		assertEquals("123 4567 89012|14", edit(view, digits, 3, null));
		// Deleting the 8 at 9 shifts the later digits left and leaves the cursor at 8, before the
		// space.
		assertEquals("123 4567 9012|8", edit(view, digits, 9, null));
		assertEquals("123 4578 9012|6", edit(view, digits, 6, null));
	}
}
