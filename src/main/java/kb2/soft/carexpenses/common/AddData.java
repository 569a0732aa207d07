package kb2.soft.carexpenses.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.obj.ItemCat;
import kb2.soft.carexpenses.obj.ItemPart;
import kb2.soft.carexpenses.obj.ItemPat;
import kb2.soft.carexpenses.obj.ItemVeh;

/**
 * The state the screens and items share: the database, the current vehicle and the items being
 * edited.
 */
public class AddData {

	public static DB db;

	/** The vehicle whose records are shown; items read it when they are created. */
	public static ItemVeh CURRENT_VEH;
	/** The items being edited. */
	public static ItemVeh VEH;
	public static ItemPart PART;
	public static ItemPat PAT;
	public static ItemCat CAT;
	/** The categories; the first CAT_CNT entries are valid. */
	public static ItemCat[] CATS;
	public static int CAT_CNT = 0;
	/** _id of the built-in fuel pattern, one of the rows a new database gets. */
	public static int ID_PATTERN_FUEL = 1;
	/** A cursor handed over to Do, positioned on the row to open. */
	public static Cursor c;
	/** Factor by which ItemExp.denominate scales the amounts. */
	public static float DENOM_COEF = 1;

	/**
	 * Stand-ins until the statistics issue brings common.CalcExp and common.CalcFuel into the
	 * build: only the fields the items read. calcExp then becomes a CalcExp and calcFuel a
	 * CalcFuel[], filled when the statistics are computed.
	 */
	public static class CalcExpFields {
		public Calendar ALL_FIRST_DATE_CALENDAR = Calendar.getInstance();
		public Calendar ALL_LAST_DATE_CALENDAR = Calendar.getInstance();
		public int ALL_LAST_DATE = 0;
		public int ALL_FIRST_MILEAGE = 0;
		public int ALL_LAST_MILEAGE = 0;
	}
	public static class CalcFuelFields {
		public int stat_mileage_prediction_now = 0;
	}
	public static CalcExpFields calcExp;
	public static CalcFuelFields[] calcFuel;

	/** Number of openDB calls not yet closed. */
	private static int OPEN_COUNT = 0;
	private static boolean OPEN = false;

	/**
	 * Returns the open database, opening it when needed; that handle stays open until the
	 * outermost closeDB. The first call must give a Context: it creates db.
	 */
	public static SQLiteDatabase getDataBase(Context context) {
		if (db == null) db = new DB(context.getApplicationContext());
		if (!OPEN) {
			db.open();
			OPEN = true;
		}
		return DB.mDB;
	}

	/**
	 * Calls nest: only the outermost pair opens and closes the database, so a nested closeDB
	 * leaves it open for the caller's cursor. db must exist (getDataBase creates it).
	 */
	public static void openDB() {
		if (!OPEN) {
			db.open();
			OPEN = true;
		}
		OPEN_COUNT++;
	}

	public static void closeDB() {
		if (OPEN_COUNT > 0) OPEN_COUNT--;
		if (OPEN_COUNT == 0 && OPEN) {
			db.close();
			OPEN = false;
		}
	}
}
