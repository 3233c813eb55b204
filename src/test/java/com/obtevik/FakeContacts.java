/*
 * A ContentProvider registered under the contacts authority that answers every query from one
 * static MatrixCursor, so a test controls which contacts the activity reads. install must run
 * before the activity queries: it rebuilds the rows and creates a provider instance. query then
 * filters those rows by the number in the selection arguments, by a selection that ends in the
 * contact id, or by the Uri's last segment.
 */
package com.obtevik;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/** The phone book for tests: contacts (id, name, number) served as Contacts and Phone rows. */
public class FakeContacts extends ContentProvider {
	/**
	 * Stored rows and returned rows share this column order, and query reads the columns by index
	 * 0 to 3.
	 */
	private static final String[] COLUMNS = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	/**
	 * Static, so it is shared by every instance and replaced on each install.
	 */
	private static MatrixCursor rows;

	/** Installs the provider with these contacts, each given as {name, number}; the id is its index + 1. */
	public static void install(String[]... contacts) {
		rows = new MatrixCursor(COLUMNS);
		for (int i = 0; i < contacts.length; i++) {
			rows.addRow(new Object[] { i + 1, i + 1, contacts[i][0], contacts[i][1] });
		}
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(FakeContacts.class).create(info);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A new cursor for each query, so a caller that closes it leaves the stored rows intact.
		MatrixCursor result = new MatrixCursor(COLUMNS);
		String id = uri.getLastPathSegment();
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			// With arguments, args[0] must equal the stored number exactly. With only a selection,
			// it must end in a space and the contact id (for example "... = 1" matches contact 1).
			// Otherwise the Uri's last segment is compared with the row id.
			boolean match = args != null ? args[0].equals(rows.getString(3))
					: selection != null ? selection.endsWith(" " + rows.getString(1))
					: id.equals(rows.getString(0));
			if (match) {
				result.addRow(new Object[] { rows.getString(0), rows.getString(1), rows.getString(2), rows.getString(3) });
			}
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
