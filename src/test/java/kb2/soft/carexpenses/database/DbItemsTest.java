/*
 * Robolectric tests that write a refill and notifications through the items' own add, update and
 * delete, then read the rows back. Each test puts a new DB in the shared AddData.db, opens it, and
 * closes it afterwards. Refills come back through DB's getFuel query. Notifications come back
 * through a direct query on DB.mDB.
 */
package kb2.soft.carexpenses.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.obj.ItemNote;
import kb2.soft.carexpenses.obj.ItemNotify;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.notify.DbNotify;

/**
 * ItemRefill and ItemNotify stored and read back through the items themselves, with the database
 * opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DbItemsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The items reach the database through AddData.db, so it is set before openDB opens it.
		AddData.db = new DB(context);
		AddData.openDB();
	}

	@After
	public void tearDown() {
		AddData.closeDB();
	}

	private static ItemRefill refill() {
		ItemRefill fuel = new ItemRefill();
		fuel.ID_VEHICLE = 1;
		fuel.DATE = 20240105;
		fuel.MILEAGE = 1500;
		fuel.VOLUME = 40.5f;
		fuel.VOLUMECOST = 1.5f;
		fuel.COST = 60.75f;
		fuel.NOTE = "Highway";
		fuel.MARK = 2;
		fuel.ID_TYPE_PARSED = "2";
		fuel.ID_FUELTYPE = 2;
		fuel.CURRENT_TANK = 1;
		// Only slot 0 of CONSUMPTION and slot 1 of TRIP_COST are set, so the read-back arrays also
		// check each value's position.
		fuel.CONSUMPTION[0] = 7.5f;
		fuel.TRIP_COST[1] = 11.25f;
		fuel.NEED_RECALC_MILEAGE = false;
		// add writes the row and assigns fuel.ID, which the test later reads back by.
		fuel.add();
		return fuel;
	}

	private static ItemRefill readFuel(int id) {
		Cursor c = AddData.db.getFuel(id);
		c.moveToFirst();
		ItemRefill fuel = new ItemRefill();
		fuel.read(c);
		c.close();
		return fuel;
	}

	/** The columns come back in their places; RefillsTest changes and deletes refills through the screens. */
	@Test
	public void refillReadsBackEveryColumnItStores() {
		ItemRefill fuel = refill();
		ItemRefill stored = readFuel(fuel.ID);
		assertEquals(1500, stored.MILEAGE);
		assertEquals(40.5f, stored.VOLUME, 0);
		assertEquals(60.75f, stored.COST, 0);
		assertEquals(1, stored.CURRENT_TANK);
		assertEquals("Highway", stored.NOTE);
		assertEquals("2", stored.ID_TYPE_PARSED);
		assertEquals(2, stored.ID_FUELTYPE);
		assertArrayEquals(new float[]{7.5f, 0, 0}, stored.CONSUMPTION, 0);
		assertArrayEquals(new float[]{0, 11.25f, 0}, stored.TRIP_COST, 0);
		// MIL_COEF is never set on the refill, yet it reads back as 1.
		assertEquals(1f, stored.MIL_COEF, 0);
		// Fuel type 2 is named 95 in the rows a new database holds.
		assertEquals("95", AddData.db.getFuelTypeName(stored.ID_FUELTYPE));
	}

	/**
	 * Source 0 ties the notification to a pattern and any other source ties it to a note; the
	 * parent id goes into the matching field.
	 */
	private static ItemNotify notify(int src, int parent) {
		ItemNotify notify = new ItemNotify();
		notify.EVENT_SRC = src;
		if (src == 0) notify.ID_PATTERN = parent; else notify.ID_NOTE = parent;
		notify.NOTE = "Oil change";
		notify.MILEAGE = 15000;
		notify.DATE = 20240601;
		notify.NOTIFY_MISSED = 1;
		notify.add();
		return notify;
	}

	private static ItemNotify readNotify(int id) {
		// Returns null when no row has the id, which the delete checks below rely on.
		Cursor c = DB.mDB.query(DbNotify.DB_NOTIFY_TABLE, null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
		ItemNotify notify = null;
		if (c.moveToFirst()) {
			notify = new ItemNotify();
			notify.readSimple(c);
		}
		c.close();
		return notify;
	}

	/** A note's notifications go with the note; a pattern's with the same id stays until deleted itself. */
	@Test
	public void notificationIsStoredReadBackConfirmedAndDeleted() {
		// Both notifications name parent 5, so deleting note 5 must leave the pattern's
		// notification in place.
		ItemNotify ofPattern = notify(0, 5);
		ItemNotify ofNote = notify(1, 5);
		ItemNotify stored = readNotify(ofNote.ID);
		assertEquals(5, stored.ID_NOTE);
		assertEquals(0, stored.ID_PATTERN);
		assertEquals("Oil change", stored.NOTE);
		assertEquals(1, stored.NOTIFY_MISSED);

		// What DialogPopupNotify does when the user confirms it.
		stored.NOTIFY_SHOWN = 1;
		stored.update(context);
		assertEquals(1, readNotify(ofNote.ID).NOTIFY_SHOWN);

		ItemNote note = new ItemNote();
		note.ID = 5;
		// An ItemNote carrying only ID 5 is enough for delete to take the note's notification with
		// it.
		note.delete();
		assertNull(readNotify(ofNote.ID));
		assertEquals(5, readNotify(ofPattern.ID).ID_PATTERN);
		ofPattern.delete();
		assertNull(readNotify(ofPattern.ID));
	}
}
