package com.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** DatabaseHelper's tables and calls on a real SQLite file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DatabaseHelper db;

	@Before
	public void open() {
		DatabaseHelper.destoryInstance();
		db = DatabaseHelper.getInstance(app);
		insert("13800138000", "张三", "北京");
		insert("18601230000", "", "上海");
	}

	@After
	public void close() {
		DatabaseHelper.destoryInstance();
	}

	private void insert(String phone, String name, String location) {
		ContentValues values = new ContentValues();
		values.put("phone_num", phone);
		values.put("name", name);
		values.put("location", location);
		assertTrue(db.insert("RECENT", values) > 0);
	}

	@Test
	public void tablesAreMadeAndRowsAreInsertedUpdatedCountedAndDeleted() {
		assertTrue(app.getDatabasePath("Netflow.db").isFile());
		for (String table : new String[] { "APPINFOS", "NETCTRL", "PROTECTED", "RECENT" }) {
			assertTrue(table, db.tableIsExist(table));
		}
		assertFalse(db.tableIsExist("NOTHING"));
		assertEquals(2, db.getCount("RECENT"));

		ContentValues name = new ContentValues();
		name.put("name", "李四");
		assertTrue(db.update("RECENT", name, "phone_num=?", "18601230000"));
		assertEquals("李四", db.exeScalar("select name from RECENT where location=?", "上海"));
		assertTrue(db.delete("RECENT", "phone_num=?", "13800138000"));
		assertFalse(db.delete("RECENT", "phone_num=?", "13800138000"));
		assertEquals(1, db.getCount("RECENT"));
	}

	@Test
	public void nullArgumentsAreEmptyAndQueriesGiveTheirDefaults() {
		assertEquals("18601230000", db.exeScalar("select phone_num from RECENT where name=?", (String) null));
		String none = "select name from RECENT where phone_num=?";
		assertEquals("", db.exeScalar(none, "139"));
		assertArrayEquals(new String[] { null }, db.exeScalar(1, none, "139"));
		assertNull(db.exeScalarsT(1, none, "139"));

		String sql = "select phone_num, location from RECENT where name<>? order by phone_num";
		assertArrayEquals(new String[] { "13800138000", "北京", null }, db.exeScalar(3, sql, (String) null));
		List<String[]> rows = db.exeScalars(2, "select phone_num, location from RECENT order by phone_num");
		assertEquals(2, rows.size());
		assertArrayEquals(new String[] { "18601230000", "上海" }, rows.get(1));
		assertArrayEquals(new String[] { "18601230000", "上海" },
				db.exeScalarsT(2, "select phone_num, location from RECENT order by phone_num"));

		ContentValues location = new ContentValues();
		location.put("location", "广东");
		assertTrue(db.update("RECENT", location, "name=?", (String) null));
		assertTrue(db.delete("RECENT", "name=?", (String) null));
		assertEquals(1, db.getCount("RECENT"));
	}
}
