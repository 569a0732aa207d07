package kb2.soft.carexpenses.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.obj.ItemNotify;
import kb2.soft.carexpenses.obj.ItemRefill;

/**
 * ItemRefill and ItemNotify stored, read back, changed and deleted through the items themselves,
 * with the database opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DbItemsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AddData.db = new DB(context);
		AddData.openDB();
	}

	@After
	public void tearDown() {
		AddData.closeDB();
	}

	private static ItemRefill refill(int date, int mileage, int tank) {
		ItemRefill fuel = new ItemRefill();
		fuel.ID_VEHICLE = 1;
		fuel.DATE = date;
		fuel.MILEAGE = mileage;
		fuel.VOLUME = 40.5f;
		fuel.VOLUMECOST = 1.5f;
		fuel.COST = 60.75f;
		fuel.NOTE = "Highway";
		fuel.MARK = 2;
		fuel.ID_TYPE_PARSED = "2";
		fuel.ID_FUELTYPE = 2;
		fuel.CURRENT_TANK = tank;
		fuel.CONSUMPTION[0] = 7.5f;
		fuel.TRIP_COST[1] = 11.25f;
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

	@Test
	public void refillIsStoredReadBackChangedAndDeleted() {
		ItemRefill fuel = refill(20240105, 1500, 0);
		ItemRefill stored = readFuel(fuel.ID);
		assertEquals(1500, stored.MILEAGE);
		assertEquals(60.75f, stored.COST, 0);
		assertEquals("Highway", stored.NOTE);
		assertEquals("2", stored.ID_TYPE_PARSED);
		assertEquals(2, stored.ID_FUELTYPE);
		assertArrayEquals(new float[]{7.5f, 0, 0}, stored.CONSUMPTION, 0);
		assertArrayEquals(new float[]{0, 11.25f, 0}, stored.TRIP_COST, 0);
		assertEquals(1f, stored.MIL_COEF, 0);
		assertEquals("95", AddData.db.getFuelTypeName(stored.ID_FUELTYPE));

		stored.MARK = 10;
		stored.update();
		assertEquals(10, readFuel(fuel.ID).MARK);

		stored.delete();
		Cursor c = AddData.db.getFuelAll();
		assertEquals(0, c.getCount());
		c.close();
	}

	/** The two queries FragmentFuels runs: newest first, and one tank with the records of both. */
	@Test
	public void refillListIsNewestFirstAndFilteredByTank() {
		int first = refill(20240105, 1500, 0).ID;
		int both = refill(20240210, 2100, 2).ID;
		int second = refill(20240210, 2300, 1).ID;
		refill(20240301, 2600, 0);
		Cursor c = AddData.db.getFuelFilteredSorted("-date,-mileage", "id_vehicle=? AND ( current_tank =? OR current_tank =? ) ",
				new String[]{"1", "1", "2"});
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(second, c.getInt(0));
		c.close();
		c = AddData.db.getFuelFilteredSorted("-date,-mileage", "id_vehicle=?", "1");
		c.moveToLast();
		assertEquals(first, c.getInt(0));
		c.moveToPrevious();
		assertEquals(both, c.getInt(0));
		c.close();
		assertEquals("", AddData.db.getFuelTypeName(0));
	}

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
		Cursor c = DB.mDB.query("notify_table", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
		ItemNotify notify = null;
		if (c.moveToFirst()) {
			notify = new ItemNotify();
			notify.readSimple(c);
		}
		c.close();
		return notify;
	}

	@Test
	public void notificationIsStoredReadBackConfirmedAndDeleted() {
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

		stored.delete();
		assertEquals(null, readNotify(ofNote.ID));
	}

	/** The notifications of an object go with it; those of the other kind with the same id stay. */
	@Test
	public void deletingAnObjectsNotificationsKeepsTheOtherKind() {
		ItemNotify ofPattern = notify(0, 5);
		ItemNotify ofNote = notify(1, 5);
		AddData.db.deleteNotifyForObject(5, 1);
		assertEquals(null, readNotify(ofNote.ID));
		assertEquals(5, readNotify(ofPattern.ID).ID_PATTERN);
	}
}
