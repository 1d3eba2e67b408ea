/*
 * Checks the cached-page table: the fixed row-id constants, reading a row back, and updating rows
 * that do or do not exist.
 */
package pts.PhoneGap.namespace_2935.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private DBAdapter db;

	/**
	 * Each test opens its own adapter and starts with an empty table, as the zero count in
	 * absentRowIsEmptyAndNotUpdated shows.
	 */
	@Before
	public void open() {
		db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void rowsInOrderGetTheRowIdsAndCanBeReadAndUpdated() {
		// Insert order matters: the constants ROW_HOME to ROW_QG equal the row ids that the first
		// five inserts get, in this order.
		String[] pages = { "home", "news", "pdc", "shop", "qg" };
		long[] ids = new long[pages.length];
		for (int i = 0; i < pages.length; i++) {
			ids[i] = db.insert(pages[i]);
		}
		assertEquals(DBAdapter.ROW_HOME, ids[0]);
		assertEquals(DBAdapter.ROW_NEWS, ids[1]);
		assertEquals(DBAdapter.ROW_PDC, ids[2]);
		assertEquals(DBAdapter.ROW_SHOP, ids[3]);
		assertEquals(DBAdapter.ROW_QG, ids[4]);

		assertEquals("pdc", read(DBAdapter.ROW_PDC));
		// update returns true when it changes an existing row; only that row changes, as the
		// unchanged QG row shows.
		assertTrue(db.update("{\"items\":[]}", DBAdapter.ROW_SHOP));
		assertEquals("{\"items\":[]}", read(DBAdapter.ROW_SHOP));
		assertEquals("qg", read(DBAdapter.ROW_QG));
	}

	@Test
	public void absentRowIsEmptyAndNotUpdated() {
		// Selecting a row that was never inserted gives an empty cursor, not null.
		Cursor c = db.select(DBAdapter.ROW_HOME);
		assertEquals(0, c.getCount());
		c.close();
		// Updating a missing row returns false and does not insert it.
		assertFalse(db.update("x", DBAdapter.ROW_HOME));
	}

	/**
	 * Fails the test if the row is missing, and closes the cursor either way.
	 */
	private String read(long row) {
		Cursor c = db.select(row);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndex(DBAdapter.KEY_CONTENT));
		} finally {
			c.close();
		}
	}
}
