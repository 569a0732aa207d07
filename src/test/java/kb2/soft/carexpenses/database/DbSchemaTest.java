/*
 * Robolectric tests of the database file DB builds. Each test opens a DB through open(), which
 * keeps it for tearDown, and reads sqlite_master and single values through the static DB.mDB. The
 * upgrade tests first open a new database and record its create statements. They then reshape the
 * database by hand into an older version, set that version with closeAt and open again. Finally
 * they require the same create statements and the old rows carried over.
 */
package kb2.soft.carexpenses.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.obj.ItemPat;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.sett.DbSett;

/**
 * The database as DB creates and upgrades it: the tables of onCreate with their default rows, the
 * upgrade steps, and onReset.
 */
@RunWith(RobolectricTestRunner.class)
public class DbSchemaTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each open(); closeAt closes it before the next open, and tearDown closes
	 * whichever one is left.
	 */
	private DB db;

	@After
	public void tearDown() {
		if (db != null) db.close();
	}

	private DB open() {
		db = new DB(context);
		db.open();
		return db;
	}

	/** Every table's create statement by name. */
	private static Map<String, String> schema() {
		// A TreeMap keeps the names sorted, so the key list prints alphabetically and two schemas
		// compare by content.
		Map<String, String> tables = new TreeMap<>();
		// SQLite and Android create these two tables themselves; leaving them out means only the
		// app's tables are compared.
		Cursor c = DB.mDB.rawQuery("select name, sql from sqlite_master where type='table' "
				+ "and name not in ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext()) tables.put(c.getString(0), c.getString(1));
		c.close();
		return tables;
	}

	/**
	 * Gives the first column of the first row as text; the tests join several columns with '|' to
	 * check a whole row in one string.
	 */
	private static String value(String sql) {
		Cursor c = DB.mDB.rawQuery(sql, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	/** Closes the database at version, to be upgraded by the next open. */
	private void closeAt(int version) {
		// setVersion writes the version number into the database file before it is closed.
		DB.mDB.setVersion(version);
		db.close();
	}

	@Test
	public void newDatabaseHoldsEveryTableAndItsDefaultRows() {
		open();
		assertEquals("[calendar_table, cat_table, event_table, exp_table, exppart_table, exppat_table, "
				+ "fueltype_table, image_table, menu_table, moneytype_table, note_table, notify_table, part_table, "
				+ "pat_table, rec_table, sett_table, veh_table]", schema().keySet().toString());
		assertEquals("7", value("select count(*) from cat_table"));
		assertEquals("Fuel", value("select name from cat_table where fuel_includes = 1 and _id = 7"));
		assertEquals("4", value("select count(*) from fueltype_table"));
		assertEquals("Diesel", value("select parse from fueltype_table where _id = 3"));
		// The fuel pattern the items look up, read through the query they use, with its category.
		AddData.db = db;
		Cursor c = db.getPat(AddData.ID_PATTERN_FUEL);
		c.moveToFirst();
		ItemPat pat = new ItemPat();
		pat.readFull(c);
		c.close();
		assertEquals("Refill", pat.NAME);
		assertEquals(1, pat.FUEL_INCLUDES);
		assertEquals(7, pat.CAT.ID);
		assertEquals(1, pat.CAT.FUEL_INCLUDES);
	}

	@Test
	public void upgradeFrom28AddsTheRefillTankAndKeepsTheRows() {
		open();
		// These are the create statements of a new database, the target every upgrade test
		// compares against.
		Map<String, String> created = schema();
		DB.mDB.execSQL("insert into rec_table (date, mileage, volume) values (20240105, 1500, 40.5)");
		// Dropping used_tank turns the refill table back into its version 28 form; the row
		// inserted before keeps its mileage and volume.
		DB.mDB.execSQL("alter table rec_table drop column used_tank");
		closeAt(28);

		open();
		// The stored create statements are compared as text, so the upgraded tables must match
		// onCreate's down to column order and spelling.
		assertEquals(created, schema());
		assertEquals("1500|40.5|0", value("select mileage || '|' || volume || '|' || used_tank from rec_table"));
	}

	/**
	 * A version 9 database, made from a new one: the tables that later steps create are dropped,
	 * the expense keeps its costs in costpart and costwork, and the other tables lose the columns
	 * the later steps bring.
	 */
	@Test
	public void upgradeFrom9EndsWithTheTablesOfOnCreateAndKeepsTheRows() {
		open();
		Map<String, String> created = schema();
		SQLiteDatabase d = DB.mDB;
		// These tables do not exist at version 9, so the upgrade has to create them again.
		for (String table : new String[]{"part_table", "note_table", "event_table", "exppart_table", "notify_table",
				"calendar_table", "image_table", "menu_table", "sett_table"}) {
			d.execSQL("drop table " + table);
		}
		// At version 9 the expense costs are named costpart and costwork, and predicated_mileage
		// is absent.
		d.execSQL("alter table exp_table rename column total_costpart to costpart");
		d.execSQL("alter table exp_table rename column total_costwork to costwork");
		d.execSQL("alter table exp_table drop column predicated_mileage");
		// Costs 10 and 20 differ, so a work cost copied from the part cost would show in the check
		// below.
		d.execSQL("insert into exp_table (id_vehicle, name, costpart, costwork) values (1, 'Oil change', 10, 20)");
		for (String column : new String[]{"last_date", "last_mileage", "sell_calc", "buy_calc", "oil_type", "veh_vin"}) {
			d.execSQL("alter table veh_table drop column " + column);
		}
		// The vehicle row has only the columns of version 9; mileage coefficient 1.25 must survive
		// the upgrade.
		d.execSQL("insert into veh_table (name, currency, mil_coef) values ('Van', 'EUR', 1.25)");
		for (String column : new String[]{"fuel_includes", "stat_included", "expense_type"}) {
			d.execSQL("alter table cat_table drop column " + column);
		}
		for (String column : new String[]{"comment", "period_from_first", "period_done", "fuel_includes"}) {
			d.execSQL("alter table pat_table drop column " + column);
		}
		for (String column : new String[]{"used_tank", "missed", "id_fueltype"}) {
			d.execSQL("alter table rec_table drop column " + column);
		}
		d.execSQL("insert into rec_table (date, mileage, volume) values (20240105, 1500, 40.5)");
		d.execSQL("alter table exppat_table drop column note");
		d.execSQL("insert into exppat_table (id_expense, id_pattern, costpart) values (1, 1, 7)");
		closeAt(9);

		open();
		assertEquals(created, schema());
		// The expense keeps both costs (the work cost is no copy of the part cost).
		assertEquals("Oil change|10.0|20.0", value("select name || '|' || total_costpart || '|' || total_costwork from exp_table"));
		// In SQLite, joining NULL with || gives NULL, so the expected text shows the old row with
		// veh_vin filled by an empty string and last_date by 0.
		assertEquals("Van|EUR|1.25||0", value("select name || '|' || currency || '|' || mil_coef || '|' || veh_vin || '|' || last_date from veh_table"));
		assertEquals("7", value("select count(*) from cat_table"));
		assertEquals("Fuel|1|1", value("select name || '|' || fuel_includes || '|' || stat_included from cat_table where _id = 7"));
		assertEquals("Refill|7|35", value("select name || '|' || id_category || '|' || avatar from pat_table where _id = 1"));
		assertEquals("1500|40.5", value("select mileage || '|' || volume from rec_table"));
		// The real-typed costpart prints 7 as 7.0, and note reads as an empty string rather than
		// NULL, since a NULL would blank the whole joined text.
		assertEquals("1|7.0|", value("select id_pattern || '|' || costpart || '|' || note from exppat_table"));
	}

	@Test
	public void resetEmptiesTheTablesAndWritesTheDefaultsAgain() {
		open();
		// Each default table is disturbed: an extra vehicle is added, six categories are deleted,
		// and every pattern is removed.
		DB.mDB.execSQL("insert into veh_table (name) values ('Van')");
		DB.mDB.execSQL("delete from cat_table where _id > 1");
		DB.mDB.execSQL("delete from pat_table");
		db.onReset();
		assertEquals("0", value("select count(*) from veh_table"));
		assertEquals("7", value("select count(*) from cat_table"));
		assertEquals("1|Refill", value("select _id || '|' || name from pat_table"));
		assertEquals("4", value("select count(*) from fueltype_table"));
		// Categories 7, patterns 1, fuel types 4.
		assertEquals(12, db.getEntryCount());
	}

	/**
	 * The settings rules match the named places; the category filter lists the categories read
	 * through FactoryCategory.
	 */
	@Test
	public void categoryFilterBelongsToItsSixPlaces() {
		List<Place> filtered = new ArrayList<>();
		// Place.values() runs in declaration order, so the expected list follows that order.
		for (Place place : Place.values()) if (DbSett.INSTANCE.existCategoryFilter(place)) filtered.add(place);
		assertEquals("[F_SUB_EXPENSES_AT_HOME, F_SUB_REFILLS_AT_HOME, F_SUB_EVENTS_AT_HOME, F_MENU_REFILLS, "
				+ "F_MENU_EVENTS, F_SUB_EXPENSES_AT_REPORT]", filtered.toString());

		AddData.db = null;
		// Called with AddData.db cleared, it still gives the seven categories, with Fuel last at
		// index 6.
		List<String> titles = DbSett.INSTANCE.getTitles(context, Place.F_SUB_EXPENSES_AT_REPORT);
		assertEquals(7, titles.size());
		assertEquals("Fuel", titles.get(6));
		assertFalse(DbSett.INSTANCE.existVehicleFilter(context, Place.F_MENU_PATTERNS));
	}
}
