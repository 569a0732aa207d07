package kb2.soft.carexpenses.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kb2.soft.carexpenses.ActivityAddRefill;
import kb2.soft.carexpenses.ActivityEventFromCard;
import kb2.soft.carexpenses.ActivityExpFromStat;
import kb2.soft.carexpenses.ActivitySettings;
import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.obj.Item;
import kb2.soft.carexpenses.obj.ItemCat;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemFuelType;
import kb2.soft.carexpenses.obj.ItemNote;
import kb2.soft.carexpenses.obj.ItemPart;
import kb2.soft.carexpenses.obj.ItemPat;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.ItemVeh;
import kb2.soft.carexpenses.obj.card.ItemCardEvents;
import kb2.soft.carexpenses.obj.category.FactoryCategory;
import kb2.soft.carexpenses.obj.expense.FactoryExpense;
import kb2.soft.carexpenses.obj.refill.DbRefill;
import kb2.soft.carexpenses.tool.UtilCalendar;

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
	/** The refill in the refill editor, or the one long-pressed in the refill list. */
	public static ItemRefill FUEL;
	/** The categories; the first CAT_CNT entries are valid. */
	public static ItemCat[] CATS;
	public static int CAT_CNT = 0;
	/** _id of the built-in fuel pattern, one of the rows a new database gets. */
	public static int ID_PATTERN_FUEL = 1;
	/** A cursor handed over to Do, positioned on the row to open. */
	public static Cursor c;
	/** Set by an editor that ends with its save action. */
	public static boolean RESULT_SUCCESS = false;
	/** Cleared by a list that hands a row of its own to Do, rather than its first. */
	public static boolean RESULT_LIST_FROM_FIRST = true;
	/** The card whose events ActivityEventFromCard shows; null for all events. */
	public static ItemCardEvents cardEvents;
	/** Factor by which ItemExp.denominate scales the amounts. */
	public static float DENOM_COEF = 1;
	/** Preferences still to read (the start reads them) or to write; ActivitySettings clears them. */
	public static boolean NEED_SETT_READ = true;
	public static boolean NEED_SETT_READ_FIRST = true;
	public static boolean NEED_SETT_VEH_READ = true;
	public static boolean NEED_SETT_WRITE = false;
	public static boolean NEED_SETT_VEH_WRITE = false;
	/** The refill list must be read again; it clears the flag. */
	public static boolean NEED_UPD_F_FUEL = false;

	/**
	 * The statistics of the current vehicle, computed by recalc: the fuel of the first tank, of
	 * the second and of both (indexes CalcFuel.TANK_FIRST, TANK_SECOND, TANK_BOTH), then the
	 * expenses.
	 */
	public static CalcFuel[] calcFuel;
	public static CalcExp calcExp;
	/**
	 * Values of the latest refill, which CalcFuel.Create takes from the refills dated after
	 * LAST_DATE.
	 */
	public static int LAST_DATE = 0;
	public static int LAST_MARK = 0;
	public static boolean LAST_FULL_TANK = false;
	public static boolean LAST_CHECKPOINT = false;
	public static int LAST_ID_FUELTYPE = 0;
	public static int LAST_USED_TANK = 0;
	public static float LAST_VOLUMECOST = 0;

	/** Number of openDB calls not yet closed. */
	private static int OPEN_COUNT = 0;
	private static boolean OPEN = false;

	/**
	 * Returns the open database, opening it when needed; that handle stays open until the
	 * outermost closeDB. The first call must give a Context: it creates db.
	 */
	public static SQLiteDatabase getDataBase(Context context) {
		if (db == null) {
			// A new handle starts closed, whatever the previous one was left as.
			db = new DB(context.getApplicationContext());
			OPEN = false;
			OPEN_COUNT = 0;
		}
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

	/**
	 * Computes the statistics of the current vehicle again, after its records or the vehicle
	 * itself have changed: the units UtilFuel works in, the categories, calcFuel (each tank over
	 * its refills, whose per-record values are stored, then both tanks) and calcExp.
	 */
	public static void recalc(Context context) {
		// Held open throughout, and left open as getDataBase leaves it.
		getDataBase(context);
		OPEN_COUNT++;
		AppSett.CONSUMPTION_UNIT = CURRENT_VEH.VOLMIL_UNIT;
		AppSett.VOLUME_UNIT = CURRENT_VEH.VOL_UNIT;
		AppSett.MILEAGE_UNIT = CURRENT_VEH.MIL_UNIT;
		CATS = FactoryCategory.getAll(context).toArray(new ItemCat[0]);
		CAT_CNT = CATS.length;
		calcFuel = new CalcFuel[3];
		for (int tank = CalcFuel.TANK_FIRST; tank <= CalcFuel.TANK_SECOND; tank++) {
			calcFuel[tank] = new CalcFuel(context).Create(getRefills(tank), tank);
			calcFuel[tank].Calculation(true, true);
			calcFuel[tank].CalcRefillDB();
		}
		// Both tanks: the first tank's figures, into which CreateBiAnalyse merges the second's
		// over all refills.
		calcFuel[CalcFuel.TANK_BOTH] = new CalcFuel(context).Create(getRefills(CalcFuel.TANK_FIRST), CalcFuel.TANK_FIRST);
		calcFuel[CalcFuel.TANK_BOTH].Calculation(true, true);
		if (CURRENT_VEH.isBiFuel()) {
			calcFuel[CalcFuel.TANK_BOTH].FUELS = getRefills(CalcFuel.TANK_BOTH);
			calcFuel[CalcFuel.TANK_BOTH].CreateBiAnalyse(calcFuel[CalcFuel.TANK_FIRST], calcFuel[CalcFuel.TANK_SECOND]);
		}
		// calcExp is assigned before Create, as ItemExp.analyzeStatPeriod reads it meanwhile. The
		// expenses are read without images, so a save of a predicted mileage leaves them alone.
		boolean with_images = Item.WITH_IMAGES;
		Item.WITH_IMAGES = false;
		calcExp = new CalcExp();
		calcExp.Create(context);
		Item.WITH_IMAGES = with_images;
		CalcEvent.Create();
		OPEN_COUNT--;
	}

	/** The refills of the current vehicle by date: a tank's own and those of both tanks (current_tank 2), or all. */
	private static List<ItemRefill> getRefills(int tank) {
		Cursor cursor = tank == CalcFuel.TANK_BOTH
				? db.getFuelFilteredSorted("date,mileage", "id_vehicle=?", String.valueOf(CURRENT_VEH.ID))
				: db.getFuelFilteredSorted("date,mileage", "id_vehicle=? AND ( current_tank =? OR current_tank =? )",
						String.valueOf(CURRENT_VEH.ID), String.valueOf(tank), String.valueOf(CalcFuel.TANK_BOTH));
		List<ItemRefill> refills = new ArrayList<ItemRefill>();
		while (cursor.moveToNext()) {
			ItemRefill refill = new ItemRefill();
			refill.read(cursor);
			refills.add(refill);
		}
		cursor.close();
		return refills;
	}

	/**
	 * Puts each refill into the tank of its fuel type: tank_numb 1 or 2 gives current_tank 0 or
	 * 1. Records with no fuel type keep theirs. read_vehicle_preferences runs it once.
	 */
	public static void CorrectTankNumber() {
		openDB();
		Cursor types = db.getFuelTypeSorted("_id");
		while (types.moveToNext()) {
			ItemFuelType type = new ItemFuelType();
			type.readSimple(types);
			ContentValues cv = new ContentValues();
			cv.put(DbRefill.COLUMN_CURRENT_TANK, type.TANK_NUMB - 1);
			DB.mDB.update(DbRefill.DB_REC_TABLE, cv, DbRefill.COLUMN_ID_FUELTYPE + "=?", new String[]{String.valueOf(type.ID)});
		}
		types.close();
		closeDB();
	}

	/**
	 * The screens hand navigation and actions over here: action and section pick what to do, with
	 * the row to open in c where a list hands one over.
	 */
	public static void Do(Context context, int action, int section) {
		if (action == 41 && section == 8) {
			// The part editor deletes its part, with its images, once checkDelete allows it.
			PART.delete();
		} else if (action == 48 && section == 1) {
			// The denomination: the money amounts of the edited vehicle's expenses (their pattern
			// and part costs, from which the totals follow) and refills are multiplied by
			// DENOM_COEF. The expenses are read and saved without their images, which stay as
			// they are.
			boolean with_images = Item.WITH_IMAGES;
			Item.WITH_IMAGES = false;
			for (ItemExp exp : FactoryExpense.getFilteredSorted(context, "_id", "id_vehicle=?", new String[]{String.valueOf(VEH.ID)}, true)) {
				if (exp.denominate()) exp.update();
			}
			Item.WITH_IMAGES = with_images;
			openDB();
			Cursor cursor = db.getFuelFilteredSorted("_id", "id_vehicle=?", String.valueOf(VEH.ID));
			while (cursor.moveToNext()) {
				ItemRefill refill = new ItemRefill();
				refill.readSimple(cursor);
				refill.VOLUMECOST = refill.VOLUMECOST * DENOM_COEF;
				refill.COST = refill.COST * DENOM_COEF;
				refill.update();
			}
			cursor.close();
			closeDB();
			recalc(context);
			NEED_UPD_F_FUEL = true;
		} else if (action == 0 && section == 18) {
			// Settings left (ActivitySettings has read them): the units and the statistics follow
			// them, and the refill list shows them again.
			ActivitySettings.read_vehicle_preferences(context);
			ActivitySettings.readPreferenceFlags(context);
			recalc(context);
			NEED_UPD_F_FUEL = true;
		} else if (action == 19 && section == 6) {
			// The pattern in c: its expenses.
			PAT = new ItemPat();
			PAT.readFullWithoutImages(c);
			context.startActivity(new Intent(context, ActivityExpFromStat.class));
		} else if (action == 43 && section == 9) {
			// The note in c, in a plain dialog.
			ItemNote note = new ItemNote();
			note.readSimple(c);
			new AlertDialog.Builder(context).setTitle(note.NOTE).setMessage(note.COMMENT).setPositiveButton(R.string.ok, null).show();
		} else if (action == 1 && section == 4) {
			// A new refill of the current vehicle, dated today, in the refill editor.
			FUEL = new ItemRefill();
			FUEL.ADD_NO_EDIT = true;
			FUEL.ID_VEHICLE = CURRENT_VEH.ID;
			FUEL.DATE = UtilCalendar.getDate(Calendar.getInstance());
			FUEL.MARK = 2;
			context.startActivity(new Intent(context, ActivityAddRefill.class));
		} else if ((action == 4 || action == 3) && section == 4) {
			// The refill in c: opened in the editor (4), or picked for the list host's context menu (3).
			FUEL = new ItemRefill();
			FUEL.readFull(c);
			if (action == 4) context.startActivity(new Intent(context, ActivityAddRefill.class));
		} else if (action == 15 && section == 0) {
			// All the events, or those of cardEvents.
			context.startActivity(new Intent(context, ActivityEventFromCard.class));
		}
	}

	/** Drops what an earlier action left: the row handed over and the save result. */
	public static void CClearAction() {
		c = null;
		RESULT_SUCCESS = false;
	}

	/** Saves the item that an editor has changed. */
	public static void Result() {
		// Saving clears the changed flag, so an item saved before is not saved again.
		if (PART != null && PART.isChanged()) {
			if (PART.ADD_NO_EDIT) PART.add();
			else PART.update();
		}
	}
}
