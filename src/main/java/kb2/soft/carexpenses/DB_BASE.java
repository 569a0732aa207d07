/*
 * The public methods run on DB.mDB, mostly through a few private static helpers. values turns an
 * argument list into ContentValues keyed by a column array. byId, sorted, filteredSorted and
 * lastId build the queries. insert, update and delete write one row by _id. The class keeps no
 * state of its own, so any instance works on whatever DB.mDB holds at call time. Writes pass their
 * values in the order of the matching column array. Reads of joined rows go through the subquery
 * strings declared at the top.
 */
package kb2.soft.carexpenses;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kb2.soft.carexpenses.database.DB;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.ItemNotify;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.category.DbCategory;
import kb2.soft.carexpenses.obj.event.DbEvent;
import kb2.soft.carexpenses.obj.expense.DbExpense;
import kb2.soft.carexpenses.obj.exppart.DbExpPart;
import kb2.soft.carexpenses.obj.exppat.DbExpPat;
import kb2.soft.carexpenses.obj.fueltype.DbFuelType;
import kb2.soft.carexpenses.obj.image.DbImage;
import kb2.soft.carexpenses.obj.note.DbNote;
import kb2.soft.carexpenses.obj.notify.DbNotify;
import kb2.soft.carexpenses.obj.part.DbPart;
import kb2.soft.carexpenses.obj.pattern.DbPattern;
import kb2.soft.carexpenses.obj.refill.DbRefill;
import kb2.soft.carexpenses.obj.vehicle.DbVehicle;

/**
 * The queries the items and screens run through AddData.db, on the shared handle DB.mDB, which
 * must be open. A cursor returns the columns in the order the reading item's readFields takes
 * them; the caller closes it. The selections and sort orders the callers pass name the columns of
 * the item's own table. The joined queries read from a subquery, where SQLite renames the repeated
 * names of the joined columns (_id becomes _id:1), so those names still mean the item's own
 * columns. A *LastId cursor holds the newest _id in column 0.
 */
public class DB_BASE {

	/** A pattern row followed by the row of its category, as ItemPat.readFields reads them. */
	private static final String PAT_CAT = "(select p.*, c.* from " + DbPattern.DB_PAT_TABLE + " p left join "
			+ DbCategory.DB_CAT_TABLE + " c on c._id = p.id_category)";
	/** An expense pattern, its pattern and the pattern's category (ItemExpPat reads a pattern at 6). */
	private static final String EXPPAT_PAT_CAT = "(select ep.*, p.*, c.* from " + DbExpPat.DB_EXPPAT_TABLE + " ep left join "
			+ DbPattern.DB_PAT_TABLE + " p on p._id = ep.id_pattern left join " + DbCategory.DB_CAT_TABLE + " c on c._id = p.id_category)";
	/** An expense part followed by its part (ItemExpPart reads a part at 9). */
	private static final String EXPPART_PART = "(select ep.*, p.* from " + DbExpPart.DB_EXPPART_TABLE + " ep left join "
			+ DbPart.DB_PART_TABLE + " p on p._id = ep.id_part)";
	/** Expense parts with their expense under the aliases ep and e, for ItemPart.checkCount. */
	private static final String EXPPART_EXP = DbExpPart.DB_EXPPART_TABLE + " ep join " + DbExpense.DB_EXP_TABLE
			+ " e on e._id = ep.id_expense";

	/**
	 * Each array decides which column takes which argument of its values call: the nth name gets
	 * the nth value. A column added here needs its value at the same place in every add and update
	 * call for the table, or the following values shift one column over.
	 */
	private static final String[] VEH_COLUMNS = {DbVehicle.COLUMN_NAME, DbVehicle.COLUMN_COMMENT, DbVehicle.COLUMN_AVATAR,
			DbVehicle.COLUMN_MIL_UNIT, DbVehicle.COLUMN_VOL_UNIT, DbVehicle.COLUMN_VOLMIL_UNIT, DbVehicle.COLUMN_CURRENCY,
			DbVehicle.COLUMN_ORDER_CURRENCY, DbVehicle.COLUMN_MILADD_METHOD, DbVehicle.COLUMN_TANK_COUNT,
			DbVehicle.COLUMN_TANK_VOLUME, DbVehicle.COLUMN_TANK_VOLUME_REST, DbVehicle.COLUMN_TANK_VOLUME_1,
			DbVehicle.COLUMN_TANK_VOLUME_REST_1, DbVehicle.COLUMN_SELL_DATE, DbVehicle.COLUMN_BUY_DATE,
			DbVehicle.COLUMN_SELL_PRICE, DbVehicle.COLUMN_BUY_PRICE, DbVehicle.COLUMN_SELL_MILEAGE,
			DbVehicle.COLUMN_BUY_MILEAGE, DbVehicle.COLUMN_MANUFACTURER, DbVehicle.COLUMN_MODEL,
			DbVehicle.COLUMN_MODIFICATION, DbVehicle.COLUMN_EQUIPMENT, DbVehicle.COLUMN_BIRTHDAY, DbVehicle.COLUMN_VIN,
			DbVehicle.COLUMN_BODY, DbVehicle.COLUMN_COLOR, DbVehicle.COLUMN_ENGINE_VOLUME, DbVehicle.COLUMN_ENGINE_TYPE,
			DbVehicle.COLUMN_TM_TYPE, DbVehicle.COLUMN_MIL_COEF, DbVehicle.COLUMN_W_DEF, DbVehicle.COLUMN_H_DEF,
			DbVehicle.COLUMN_R_DEF, DbVehicle.COLUMN_W_SET, DbVehicle.COLUMN_H_SET, DbVehicle.COLUMN_R_SET,
			DbVehicle.COLUMN_COEF_A, DbVehicle.COLUMN_COEF_B, DbVehicle.COLUMN_COEF_C, DbVehicle.COLUMN_OIL_CAPACITY,
			DbVehicle.COLUMN_OIL_TYPE, DbVehicle.COLUMN_KEY_CODE, DbVehicle.COLUMN_MMS_CODE,
			DbVehicle.COLUMN_TIRE_PRESSURE_BEFORE, DbVehicle.COLUMN_TIRE_PRESSURE_BEHIND, DbVehicle.COLUMN_BUY_CALC,
			DbVehicle.COLUMN_SELL_CALC, DbVehicle.COLUMN_LAST_MILEAGE, DbVehicle.COLUMN_LAST_DATE};
	/**
	 * fuelValues passes the ItemRefill fields in this order; the consumption and trip cost of tank
	 * 0 come before the pair of tank 1.
	 */
	private static final String[] REC_COLUMNS = {DbRefill.COLUMN_DATE, DbRefill.COLUMN_ID_VEHICLE, DbRefill.COLUMN_NOTE,
			DbRefill.COLUMN_MILEAGE, DbRefill.COLUMN_VOLUME, DbRefill.COLUMN_VOLUMECOST, DbRefill.COLUMN_COST,
			DbRefill.COLUMN_TYPE, DbRefill.COLUMN_ID_FUELTYPE, DbRefill.COLUMN_MARK, DbRefill.COLUMN_MILEAGEADD,
			DbRefill.COLUMN_CURRENT_TANK, DbRefill.COLUMN_USED_TANK, DbRefill.COLUMN_TANK_REST,
			DbRefill.COLUMN_VOLUMEMILEAGE_0, DbRefill.COLUMN_COSTMILEAGE_0, DbRefill.COLUMN_VOLUMEMILEAGE_1,
			DbRefill.COLUMN_COSTMILEAGE_1, DbRefill.COLUMN_MIL_COEF, DbRefill.COLUMN_MISSED};
	/**
	 * expValues follows this order: vehicle, date and mileage first, then name, note and the two
	 * cost totals.
	 */
	private static final String[] EXP_COLUMNS = {DbExpense.COLUMN_ID_VEHICLE, DbExpense.COLUMN_DATE, DbExpense.COLUMN_MILEAGE,
			DbExpense.COLUMN_NAME, DbExpense.COLUMN_NOTE, DbExpense.COLUMN_TOTAL_COSTPART, DbExpense.COLUMN_TOTAL_COSTWORK,
			DbExpense.COLUMN_PREDICATED_MILEAGE};
	/**
	 * addExpPart and updateExpPart pass their parameters in exactly this order, part cost before
	 * work cost.
	 */
	private static final String[] EXPPART_COLUMNS = {DbExpPart.COLUMN_ID_EXPENSE, DbExpPart.COLUMN_ID_PART,
			DbExpPart.COLUMN_COMMENT, DbExpPart.COLUMN_COSTPART, DbExpPart.COLUMN_COSTWORK, DbExpPart.COLUMN_COUNT_IN,
			DbExpPart.COLUMN_COUNT_OUT, DbExpPart.COLUMN_INSTALLED};
	// Work cost before part cost, as addExpPat and updateExpPat take them.
	private static final String[] EXPPAT_COLUMNS = {DbExpPat.COLUMN_ID_EXPENSE, DbExpPat.COLUMN_ID_PATTERN,
			DbExpPat.COLUMN_COSTWORK, DbExpPat.COLUMN_COSTPART, DbExpPat.COLUMN_NOTE};
	/**
	 * id_category and id_vehicle sit third and twelfth; addPat and updatePat pass them as long.
	 */
	private static final String[] PAT_COLUMNS = {DbPattern.COLUMN_NAME, DbPattern.COLUMN_AVATAR, DbPattern.COLUMN_ID_CATEGORY,
			DbPattern.COLUMN_PERIOD_TYPE, DbPattern.COLUMN_PERIOD_MILEAGE, DbPattern.COLUMN_PERIOD_MONTH,
			DbPattern.COLUMN_PERIOD_MILEAGE_ONCE, DbPattern.COLUMN_PERIOD_DATE_ONCE, DbPattern.COLUMN_EVENT_SHOW,
			DbPattern.COLUMN_EXPENSE_WHEN, DbPattern.COLUMN_EXPENSE_TYPE, DbPattern.COLUMN_ID_VEHICLE,
			DbPattern.COLUMN_FUEL_INCLUDES, DbPattern.COLUMN_PERIOD_FROM_FIRST, DbPattern.COLUMN_PERIOD_DONE};
	/**
	 * addCat and updateCat pass the name and comment as text, the other four as int.
	 */
	private static final String[] CAT_COLUMNS = {DbCategory.COLUMN_NAME, DbCategory.COLUMN_COMMENT,
			DbCategory.COLUMN_EXPENSE_TYPE, DbCategory.COLUMN_COLOR, DbCategory.COLUMN_STAT_INCLUDED,
			DbCategory.COLUMN_FUEL_INCLUDES};
	private static final String[] NOTE_COLUMNS = {DbNote.COLUMN_DATE, DbNote.COLUMN_ID_VEHICLE, DbNote.COLUMN_MILEAGE,
			DbNote.COLUMN_NOTE, DbNote.COLUMN_COMMENT, DbNote.COLUMN_COLOR, DbNote.COLUMN_PERIOD_TYPE,
			DbNote.COLUMN_PERIOD_MILEAGE, DbNote.COLUMN_PERIOD_MONTH, DbNote.COLUMN_PERIOD_MILEAGE_ONCE,
			DbNote.COLUMN_PERIOD_DATE_ONCE, DbNote.COLUMN_EVENT_SHOW};
	/**
	 * The third column takes the parent id that notifyValues picks by EVENT_SRC.
	 */
	private static final String[] NOTIFY_COLUMNS = {DbNotify.COLUMN_ID_VEHICLE, DbNotify.COLUMN_EVENT_SRC,
			DbNotify.COLUMN_ID_PARENT, DbNotify.COLUMN_NOTE, DbNotify.COLUMN_AVATAR, DbNotify.COLUMN_COLOR,
			DbNotify.COLUMN_MILEAGE, DbNotify.COLUMN_DATE, DbNotify.COLUMN_NOTIFY_MISSED, DbNotify.COLUMN_NOTIFY_SHOWN};
	/**
	 * The last column holds the image bytes; values stores a byte[] as a blob.
	 */
	private static final String[] IMAGE_COLUMNS = {DbImage.COLUMN_ID_OBJECT, DbImage.COLUMN_TYPE_OBJECT,
			DbImage.COLUMN_NOTE, DbImage.COLUMN_IMAGE};
	private static final String[] FUELTYPE_COLUMNS = {DbFuelType.COLUMN_NAME, DbFuelType.COLUMN_PARSE,
			DbFuelType.COLUMN_TANK_NUMB, DbFuelType.COLUMN_LAST_PRICE, DbFuelType.COLUMN_COLOR};
	private static final String[] PART_COLUMNS = {DbPart.COLUMN_ID_VEHICLE, DbPart.COLUMN_NAME, DbPart.COLUMN_COMMENT,
			DbPart.COLUMN_AVATAR, DbPart.COLUMN_REUSABLE, DbPart.COLUMN_RECYCLE_MILEAGE, DbPart.COLUMN_BASIC_MILEAGE};
	/**
	 * The sixth column takes the parent id that addEvent picks by event_src.
	 */
	private static final String[] EVENT_COLUMNS = {DbEvent.COLUMN_NOTE, DbEvent.COLUMN_COLOR, DbEvent.COLUMN_AVATAR,
			DbEvent.COLUMN_EVENT_SRC, DbEvent.COLUMN_ID_VEHICLE, DbEvent.COLUMN_ID_PARENT,
			DbEvent.COLUMN_PERIOD_LAST_MILEAGE, DbEvent.COLUMN_PERIOD_LAST_DATE, DbEvent.COLUMN_PERIOD_FUTURE_MILEAGE,
			DbEvent.COLUMN_PERIOD_FUTURE_DATE, DbEvent.COLUMN_RESOURCE, DbEvent.COLUMN_EXP_COUNT,
			DbEvent.COLUMN_DIFF_MILEAGE, DbEvent.COLUMN_DIFF_DATE, DbEvent.COLUMN_DIFF_DATE_NEG, DbEvent.COLUMN_PROGRESS};

	private static SQLiteDatabase db() {
		// Read on every call, so the helpers use whatever handle DB.mDB holds at that moment.
		return DB.mDB;
	}

	/** The values in the order of the columns; each is stored by its type. */
	private static ContentValues values(String[] columns, Object... values) {
		ContentValues cv = new ContentValues();
		// The loop runs over columns.length: extra values are ignored, and fewer values than
		// columns throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columns.length; i++) {
			Object v = values[i];
			// Boxed int, long and float arguments keep their types. Any other value, null
			// included, goes to the byte[] cast: null stores NULL, while a Double or Boolean
			// throws ClassCastException.
			if (v instanceof String) cv.put(columns[i], (String) v);
			else if (v instanceof Integer) cv.put(columns[i], (Integer) v);
			else if (v instanceof Long) cv.put(columns[i], (Long) v);
			else if (v instanceof Float) cv.put(columns[i], (Float) v);
			else cv.put(columns[i], (byte[]) v);
		}
		return cv;
	}

	private static Cursor byId(String table, long id) {
		// The id is bound as a string argument; an id with no row gives an empty cursor.
		return db().query(table, null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
	}

	private static Cursor sorted(String table, String sort) {
		// With no selection every row comes back, with all columns because the projection is null.
		return db().query(table, null, null, null, null, null, sort);
	}

	private static Cursor filteredSorted(String table, String sort, String selection, String[] args) {
		// A null selection with null args returns the whole table.
		return db().query(table, null, selection, args, null, null, sort);
	}

	private static Cursor lastId(String table) {
		// The sort string carries the LIMIT, since query appends it after ORDER BY: one row with
		// the highest _id, or no row for an empty table.
		return db().query(table, new String[]{"_id"}, null, null, null, null, "_id DESC limit 1");
	}

	private static void insert(String table, ContentValues cv) {
		// The row id that insert returns is not passed on; the new _id can be read through the
		// table's *LastId query.
		db().insert(table, null, cv);
	}

	private static void update(String table, long id, ContentValues cv) {
		// An id with no row updates nothing and raises no error.
		db().update(table, cv, "_id=?", new String[]{String.valueOf(id)});
	}

	private static void delete(String table, long id) {
		// An id with no row deletes nothing.
		db().delete(table, "_id=?", new String[]{String.valueOf(id)});
	}

	// vehicles

	public Cursor getVeh(long id) {
		return byId(DbVehicle.DB_VEH_TABLE, id);
	}

	public Cursor getVehAll() {
		// Vehicles come in ascending _id order.
		return sorted(DbVehicle.DB_VEH_TABLE, "_id");
	}

	public Cursor getVehLastId() {
		return lastId(DbVehicle.DB_VEH_TABLE);
	}

	public void addVeh(String name, String comment, int avatar, int mil_unit, int vol_unit, int volmil_unit,
			String currency, int order_currency, int miladd_method, int tank_count, float tank_0_volume,
			float tank_0_volume_rest, float tank_1_volume, float tank_1_volume_rest, int sell_date, int buy_date,
			float sell_price, float buy_price, int sell_mileage, int buy_mileage, String manufacturer, String model,
			String modification, String equipment, int birthday, String vin, int body, int color, int engine_volume,
			int engine_type, int tm_type, float mil_coef, int tire_w_def, int tire_h_def, int tire_r_def,
			int tire_w_set, int tire_h_set, int tire_r_set, int mileage_coef_a, float mileage_coef_b,
			int mileage_coef_c, float oil_capacity, String oil_type, String key_code, String mms_code,
			float tire_pressure_before, float tire_pressure_behind, int buy_calc, int sell_calc, int last_mileage,
			int last_date) {
		// The arguments follow VEH_COLUMNS one to one; the int fields box to Integer, prices and
		// coefficients to Float, and the text fields stay String.
		insert(DbVehicle.DB_VEH_TABLE, values(VEH_COLUMNS, name, comment, avatar, mil_unit, vol_unit, volmil_unit,
				currency, order_currency, miladd_method, tank_count, tank_0_volume, tank_0_volume_rest, tank_1_volume,
				tank_1_volume_rest, sell_date, buy_date, sell_price, buy_price, sell_mileage, buy_mileage, manufacturer,
				model, modification, equipment, birthday, vin, body, color, engine_volume, engine_type, tm_type, mil_coef,
				tire_w_def, tire_h_def, tire_r_def, tire_w_set, tire_h_set, tire_r_set, mileage_coef_a, mileage_coef_b,
				mileage_coef_c, oil_capacity, oil_type, key_code, mms_code, tire_pressure_before, tire_pressure_behind,
				buy_calc, sell_calc, last_mileage, last_date));
	}

	public void updateVeh(long id, String name, String comment, int avatar, int mil_unit, int vol_unit,
			int volmil_unit, String currency, int order_currency, int miladd_method, int tank_count,
			float tank_0_volume, float tank_0_volume_rest, float tank_1_volume, float tank_1_volume_rest, int sell_date,
			int buy_date, float sell_price, float buy_price, int sell_mileage, int buy_mileage, String manufacturer,
			String model, String modification, String equipment, int birthday, String vin, int body, int color,
			int engine_volume, int engine_type, int tm_type, float mil_coef, int tire_w_def, int tire_h_def,
			int tire_r_def, int tire_w_set, int tire_h_set, int tire_r_set, int mileage_coef_a, float mileage_coef_b,
			int mileage_coef_c, float oil_capacity, String oil_type, String key_code, String mms_code,
			float tire_pressure_before, float tire_pressure_behind, int buy_calc, int sell_calc, int last_mileage,
			int last_date) {
		// Same order as addVeh, with the row chosen by id; every listed column is rewritten,
		// changed or not.
		update(DbVehicle.DB_VEH_TABLE, id, values(VEH_COLUMNS, name, comment, avatar, mil_unit, vol_unit, volmil_unit,
				currency, order_currency, miladd_method, tank_count, tank_0_volume, tank_0_volume_rest, tank_1_volume,
				tank_1_volume_rest, sell_date, buy_date, sell_price, buy_price, sell_mileage, buy_mileage, manufacturer,
				model, modification, equipment, birthday, vin, body, color, engine_volume, engine_type, tm_type, mil_coef,
				tire_w_def, tire_h_def, tire_r_def, tire_w_set, tire_h_set, tire_r_set, mileage_coef_a, mileage_coef_b,
				mileage_coef_c, oil_capacity, oil_type, key_code, mms_code, tire_pressure_before, tire_pressure_behind,
				buy_calc, sell_calc, last_mileage, last_date));
	}

	public void delVeh(long id) {
		// Only the vehicle row goes; rows in other tables that name this vehicle are left to their
		// own delete calls.
		delete(DbVehicle.DB_VEH_TABLE, id);
	}

	// refills

	public Cursor getFuel(long id) {
		return byId(DbRefill.DB_REC_TABLE, id);
	}

	/** The refills of every vehicle. */
	public Cursor getFuelAll() {
		return sorted(DbRefill.DB_REC_TABLE, "_id");
	}

	/** A sort of "-date" orders by the negated date, so the newest comes first. */
	public Cursor getFuelFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(DbRefill.DB_REC_TABLE, sort, selection, args);
	}

	public Cursor getFuelLastId() {
		return lastId(DbRefill.DB_REC_TABLE);
	}

	private static ContentValues fuelValues(ItemRefill fuel) {
		// CONSUMPTION and TRIP_COST must each hold at least two entries, one per tank.
		// ID_TYPE_PARSED fills the type column and ID_FUELTYPE the fuel type id.
		return values(REC_COLUMNS, fuel.DATE, fuel.ID_VEHICLE, fuel.NOTE, fuel.MILEAGE, fuel.VOLUME, fuel.VOLUMECOST,
				fuel.COST, fuel.ID_TYPE_PARSED, fuel.ID_FUELTYPE, fuel.MARK, fuel.MILEAGE_ADD, fuel.CURRENT_TANK,
				fuel.USED_TANK, fuel.TANK_REST, fuel.CONSUMPTION[0], fuel.TRIP_COST[0], fuel.CONSUMPTION[1],
				fuel.TRIP_COST[1], fuel.MIL_COEF, fuel.MISSED);
	}

	public void addFuel(ItemRefill fuel) {
		insert(DbRefill.DB_REC_TABLE, fuelValues(fuel));
	}

	public void updateFuel(ItemRefill fuel) {
		// fuel.ID picks the row; all REC_COLUMNS are rewritten from the item.
		update(DbRefill.DB_REC_TABLE, fuel.ID, fuelValues(fuel));
	}

	public void delFuel(long id) {
		delete(DbRefill.DB_REC_TABLE, id);
	}

	public void delFuelAll(String selection, String... args) {
		// A null selection deletes the refills of every vehicle.
		db().delete(DbRefill.DB_REC_TABLE, selection, args);
	}

	// expenses

	public Cursor getExp(long id) {
		return byId(DbExpense.DB_EXP_TABLE, id);
	}

	public Cursor getExpFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(DbExpense.DB_EXP_TABLE, sort, selection, args);
	}

	public Cursor getExpLastId() {
		return lastId(DbExpense.DB_EXP_TABLE);
	}

	private static ContentValues expValues(ItemExp exp) {
		return values(EXP_COLUMNS, exp.ID_VEHICLE, exp.DATE, exp.MILEAGE, exp.NAME, exp.NOTE, exp.TOTAL_COSTPART,
				exp.TOTAL_COSTWORK, exp.PREDICATED_MILEAGE);
	}

	public void addExp(ItemExp exp) {
		insert(DbExpense.DB_EXP_TABLE, expValues(exp));
	}

	public void updateExp(ItemExp exp) {
		// exp.ID picks the row; every EXP_COLUMNS value is taken from the item.
		update(DbExpense.DB_EXP_TABLE, exp.ID, expValues(exp));
	}

	public void delExp(long id) {
		delete(DbExpense.DB_EXP_TABLE, id);
	}

	/** Leaves the parts, patterns and images of those expenses in their tables. */
	public void delExpAll(String selection, String... args) {
		db().delete(DbExpense.DB_EXP_TABLE, selection, args);
	}

	// parts of an expense

	public void addExpPart(long id_expense, long id_part, String comment, float costpart, float costwork,
			float count_in, float count_out, int installed) {
		// The ids arrive as long and box to Long; costs and counts as Float; installed as Integer.
		insert(DbExpPart.DB_EXPPART_TABLE, values(EXPPART_COLUMNS, id_expense, id_part, comment, costpart, costwork,
				count_in, count_out, installed));
	}

	public void updateExpPart(long id, long id_expense, long id_part, String comment, float costpart, float costwork,
			float count_in, float count_out, int installed) {
		update(DbExpPart.DB_EXPPART_TABLE, id, values(EXPPART_COLUMNS, id_expense, id_part, comment, costpart, costwork,
				count_in, count_out, installed));
	}

	public void delExpPart(long id) {
		delete(DbExpPart.DB_EXPPART_TABLE, id);
	}

	public void deleteExpPartForExp(long id_expense) {
		// Removes every part row whose id_expense matches; the parts table itself is left alone.
		db().delete(DbExpPart.DB_EXPPART_TABLE, "id_expense=?", new String[]{String.valueOf(id_expense)});
	}

	public Cursor getExpPartLastId() {
		return lastId(DbExpPart.DB_EXPPART_TABLE);
	}

	public Cursor getExpPartFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(DbExpPart.DB_EXPPART_TABLE, sort, selection, args);
	}

	/** The expense parts alone; selection and sort may name them ep and their expense e. */
	public Cursor getExpPartFiltered(String sort, String selection, String... args) {
		// The inner join leaves out expense parts whose expense row no longer exists. Only the
		// ep.* columns return, so the cursor reads like the expense-part table.
		return db().query(EXPPART_EXP, new String[]{"ep.*"}, selection, args, null, null, sort);
	}

	/** The parts of the expense args[0], each followed by its part. */
	public Cursor getExpPartPartForExp(String sort, String[] args) {
		// args[0] binds id_expense; the left join keeps an expense part whose part is gone, with
		// null part columns.
		return filteredSorted(EXPPART_PART, sort, "id_expense=?", args);
	}

	// patterns of an expense

	public void addExpPat(long id_expense, long id_pattern, float costwork, float costpart, String note) {
		// costwork comes before costpart here, matching EXPPAT_COLUMNS.
		insert(DbExpPat.DB_EXPPAT_TABLE, values(EXPPAT_COLUMNS, id_expense, id_pattern, costwork, costpart, note));
	}

	public void updateExpPat(long id, long id_expense, long id_pattern, float costwork, float costpart, String note) {
		update(DbExpPat.DB_EXPPAT_TABLE, id, values(EXPPAT_COLUMNS, id_expense, id_pattern, costwork, costpart, note));
	}

	public void delExpPat(long id) {
		delete(DbExpPat.DB_EXPPAT_TABLE, id);
	}

	public void deleteExpPatForExp(long id_expense) {
		// Removes every pattern row of one expense; the patterns themselves stay.
		db().delete(DbExpPat.DB_EXPPAT_TABLE, "id_expense=?", new String[]{String.valueOf(id_expense)});
	}

	public Cursor getExpPatLastId() {
		return lastId(DbExpPat.DB_EXPPAT_TABLE);
	}

	public Cursor getExpPatFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(DbExpPat.DB_EXPPAT_TABLE, sort, selection, args);
	}

	/** The patterns of the expense args[0], each followed by its pattern and that one's category. */
	public Cursor getExpPatCatForExp(String sort, String[] args) {
		// Both joins are left joins, so a missing pattern or category yields null columns rather
		// than dropping the row.
		return filteredSorted(EXPPAT_PAT_CAT, sort, "id_expense=?", args);
	}

	/** The expense patterns that use the pattern args[0]. */
	public Cursor getExpPatForPat(String sort, String[] args) {
		// args[0] binds id_pattern on the expense-pattern table alone, without joined columns.
		return filteredSorted(DbExpPat.DB_EXPPAT_TABLE, sort, "id_pattern=?", args);
	}

	// patterns

	/** The pattern followed by its category. */
	public Cursor getPat(long id) {
		return byId(PAT_CAT, id);
	}

	public Cursor getPatCat(long id) {
		// Same subquery and selection as getPat, so both return the same row.
		return byId(PAT_CAT, id);
	}

	/** The patterns alone. */
	public Cursor getPatFilteredSorted(String sort, String selection, String... args) {
		// Reads the pattern table directly, without the category columns.
		return filteredSorted(DbPattern.DB_PAT_TABLE, sort, selection, args);
	}

	/** The patterns, each followed by its category. */
	public Cursor getPatCatFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(PAT_CAT, sort, selection, args);
	}

	public Cursor getPatLastId() {
		return lastId(DbPattern.DB_PAT_TABLE);
	}

	public void addPat(String name, int avatar, long id_category, int period_type, int period_mileage,
			int period_month, int period_mileage_once, int period_date_once, int event_show, int expense_when,
			int expense_type, long id_vehicle, int fuel_includes, int period_from_first, int period_done) {
		// id_category and id_vehicle box to Long; the other ints to Integer.
		insert(DbPattern.DB_PAT_TABLE, values(PAT_COLUMNS, name, avatar, id_category, period_type, period_mileage,
				period_month, period_mileage_once, period_date_once, event_show, expense_when, expense_type, id_vehicle,
				fuel_includes, period_from_first, period_done));
	}

	public void updatePat(long id, String name, int avatar, long id_category, int period_type, int period_mileage,
			int period_month, int period_mileage_once, int period_date_once, int event_show, int expense_when,
			int expense_type, long id_vehicle, int fuel_includes, int period_from_first, int period_done) {
		update(DbPattern.DB_PAT_TABLE, id, values(PAT_COLUMNS, name, avatar, id_category, period_type, period_mileage,
				period_month, period_mileage_once, period_date_once, event_show, expense_when, expense_type, id_vehicle,
				fuel_includes, period_from_first, period_done));
	}

	public void delPat(long id) {
		// Only the pattern row goes; deleteNotifyForObject with event_src 0 removes notifications
		// that name a pattern, and this call does not.
		delete(DbPattern.DB_PAT_TABLE, id);
	}

	// categories

	public Cursor getCat(long id) {
		return byId(DbCategory.DB_CAT_TABLE, id);
	}

	public Cursor getCatSorted(String sort) {
		// The sort string is passed to ORDER BY as given; null leaves the order to SQLite.
		return sorted(DbCategory.DB_CAT_TABLE, sort);
	}

	public Cursor getCatLastId() {
		return lastId(DbCategory.DB_CAT_TABLE);
	}

	public void addCat(String name, String comment, int expense_type, int color, int stat_included, int fuel_includes) {
		insert(DbCategory.DB_CAT_TABLE, values(CAT_COLUMNS, name, comment, expense_type, color, stat_included,
				fuel_includes));
	}

	public void updateCat(long id, String name, String comment, int expense_type, int color, int stat_included,
			int fuel_includes) {
		update(DbCategory.DB_CAT_TABLE, id, values(CAT_COLUMNS, name, comment, expense_type, color, stat_included,
				fuel_includes));
	}

	public void delCat(long id) {
		// Patterns still naming a deleted category keep their rows; through PAT_CAT's left join
		// they read null category columns.
		delete(DbCategory.DB_CAT_TABLE, id);
	}

	// notes

	public Cursor getNote(long id) {
		return byId(DbNote.DB_NOTE_TABLE, id);
	}

	public Cursor getNoteSorted(String sort) {
		return sorted(DbNote.DB_NOTE_TABLE, sort);
	}

	public Cursor getNoteLastId() {
		return lastId(DbNote.DB_NOTE_TABLE);
	}

	public void addNote(int date, long id_vehicle, int mileage, String note, String comment, int color,
			int period_type, int period_mileage, int period_month, int period_mileage_once, int period_date_once,
			int event_show) {
		// date and mileage are stored as ints; id_vehicle is the only Long.
		insert(DbNote.DB_NOTE_TABLE, values(NOTE_COLUMNS, date, id_vehicle, mileage, note, comment, color, period_type,
				period_mileage, period_month, period_mileage_once, period_date_once, event_show));
	}

	public void updateNote(long id, int date, long id_vehicle, int mileage, String note, String comment, int color,
			int period_type, int period_mileage, int period_month, int period_mileage_once, int period_date_once,
			int event_show) {
		update(DbNote.DB_NOTE_TABLE, id, values(NOTE_COLUMNS, date, id_vehicle, mileage, note, comment, color,
				period_type, period_mileage, period_month, period_mileage_once, period_date_once, event_show));
	}

	public void delNote(long id) {
		delete(DbNote.DB_NOTE_TABLE, id);
	}

	// notifications

	public Cursor getNotifyLastId() {
		return lastId(DbNotify.DB_NOTIFY_TABLE);
	}

	/** parent_id takes ID_PATTERN when EVENT_SRC is 0, else ID_NOTE. */
	private static ContentValues notifyValues(ItemNotify notify) {
		// For example, EVENT_SRC 1 with ID_NOTE 7 writes 7 as the parent id, whatever ID_PATTERN
		// holds.
		return values(NOTIFY_COLUMNS, notify.ID_VEHICLE, notify.EVENT_SRC,
				notify.EVENT_SRC == 0 ? notify.ID_PATTERN : notify.ID_NOTE, notify.NOTE, notify.AVATAR, notify.COLOR,
				notify.MILEAGE, notify.DATE, notify.NOTIFY_MISSED, notify.NOTIFY_SHOWN);
	}

	public void addNotify(ItemNotify notify) {
		insert(DbNotify.DB_NOTIFY_TABLE, notifyValues(notify));
	}

	public void updateNotify(ItemNotify notify) {
		// notify.ID picks the row; every column is rewritten, including NOTIFY_SHOWN and
		// NOTIFY_MISSED.
		update(DbNotify.DB_NOTIFY_TABLE, notify.ID, notifyValues(notify));
	}

	public void delNotify(long id) {
		delete(DbNotify.DB_NOTIFY_TABLE, id);
	}

	public Cursor getNotifyFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(DbNotify.DB_NOTIFY_TABLE, sort, selection, args);
	}

	public void delNotifyAll(String selection, String... args) {
		// A null selection empties the table.
		db().delete(DbNotify.DB_NOTIFY_TABLE, selection, args);
	}

	/** Deletes the notifications of the pattern (event_src 0) or note (event_src 1) with this id. */
	public void deleteNotifyForObject(long id, long event_src) {
		// Both ids bind as strings; id 3 with event_src 1 deletes the notifications of note 3
		// only.
		db().delete(DbNotify.DB_NOTIFY_TABLE, "parent_id=? AND event_src=?",
				new String[]{String.valueOf(id), String.valueOf(event_src)});
	}

	// images

	public void addImage(long id_object, int type_object, String note, byte[] image) {
		// The image bytes go in unchanged through the byte[] branch of values.
		insert(DbImage.DB_IMAGE_TABLE, values(IMAGE_COLUMNS, id_object, type_object, note, image));
	}

	public void updateImage(long id, long id_object, int type_object, String note, byte[] image) {
		update(DbImage.DB_IMAGE_TABLE, id, values(IMAGE_COLUMNS, id_object, type_object, note, image));
	}

	public void deleteImage(long id) {
		delete(DbImage.DB_IMAGE_TABLE, id);
	}

	public void deleteImageForObject(long id_object, int type_object) {
		// Removes every image of one object of one kind.
		db().delete(DbImage.DB_IMAGE_TABLE, "id_object=? AND type_object=?",
				new String[]{String.valueOf(id_object), String.valueOf(type_object)});
	}

	/** The images of the object args[0] of the kind args[1]. */
	public Cursor getImageForObject(String sort, String[] args) {
		// args must hold two values, the object id and then the kind, bound in that order.
		return filteredSorted(DbImage.DB_IMAGE_TABLE, sort, "id_object=? AND type_object=?", args);
	}

	public Cursor getImageAll() {
		return sorted(DbImage.DB_IMAGE_TABLE, "_id");
	}

	public Cursor getImageLastId() {
		return lastId(DbImage.DB_IMAGE_TABLE);
	}

	// fuel types

	public void addFuelType(String name, String parse, int tank_numb, float last_price, int color) {
		// parse is stored as text; tank_numb and color as Integer; last_price as Float.
		insert(DbFuelType.DB_FUELTYPE_TABLE, values(FUELTYPE_COLUMNS, name, parse, tank_numb, last_price, color));
	}

	public void updateFuelType(long id, String name, String parse, int tank_numb, float last_price, int color) {
		update(DbFuelType.DB_FUELTYPE_TABLE, id, values(FUELTYPE_COLUMNS, name, parse, tank_numb, last_price, color));
	}

	public void deleteFuelType(long id) {
		delete(DbFuelType.DB_FUELTYPE_TABLE, id);
	}

	public Cursor getFuelTypeSorted(String sort) {
		return sorted(DbFuelType.DB_FUELTYPE_TABLE, sort);
	}

	public Cursor getFuelTypeLastId() {
		return lastId(DbFuelType.DB_FUELTYPE_TABLE);
	}

	/** The name of the fuel type with this id, or "" when there is none. */
	public String getFuelTypeName(long id) {
		String name = "";
		Cursor c = byId(DbFuelType.DB_FUELTYPE_TABLE, id);
		// Column 1 of the full row is taken as the name; moveToFirst is false for an unknown id,
		// which leaves the default.
		if (c.moveToFirst()) name = c.getString(1);
		// This method closes its own cursor; the cursors the other methods return are left to the
		// caller.
		c.close();
		return name;
	}

	// parts

	public Cursor getPart(long id) {
		return byId(DbPart.DB_PART_TABLE, id);
	}

	public Cursor getPartSorted(String sort) {
		return sorted(DbPart.DB_PART_TABLE, sort);
	}

	public Cursor getPartLastId() {
		return lastId(DbPart.DB_PART_TABLE);
	}

	public void addPart(long id_vehicle, String name, String comment, int avatar, int reusable, int recycle_mileage,
			int basic_mileage) {
		// id_vehicle 0 is what ActivityAddPart.choosePart treats as a part shared by every
		// vehicle.
		insert(DbPart.DB_PART_TABLE, values(PART_COLUMNS, id_vehicle, name, comment, avatar, reusable, recycle_mileage,
				basic_mileage));
	}

	public void updatePart(long id, long id_vehicle, String name, String comment, int avatar, int reusable,
			int recycle_mileage, int basic_mileage) {
		update(DbPart.DB_PART_TABLE, id, values(PART_COLUMNS, id_vehicle, name, comment, avatar, reusable,
				recycle_mileage, basic_mileage));
	}

	public void delPart(long id) {
		delete(DbPart.DB_PART_TABLE, id);
	}

	// events

	public Cursor getEventFilteredSorted(String sort, String selection, String... args) {
		return filteredSorted(DbEvent.DB_EVENT_TABLE, sort, selection, args);
	}

	public void delEventAll(String selection, String... args) {
		// A null selection deletes every event.
		db().delete(DbEvent.DB_EVENT_TABLE, selection, args);
	}

	/** parent_id takes id_pattern when event_src is 0, else id_note. */
	public void addEvent(String note, int color, int avatar, int event_src, long id_vehicle, long id_pattern,
			long id_note, int period_last_mileage, int period_last_date, int period_future_mileage,
			int period_future_date, int resource, int count_exp, int diff_mileage, int diff_date, int diff_date_neg,
			int progress) {
		// For example, event_src 1 with id_pattern 4 and id_note 9 stores 9 as the parent;
		// event_src 0 would store 4.
		insert(DbEvent.DB_EVENT_TABLE, values(EVENT_COLUMNS, note, color, avatar, event_src, id_vehicle,
				event_src == 0 ? id_pattern : id_note, period_last_mileage, period_last_date, period_future_mileage,
				period_future_date, resource, count_exp, diff_mileage, diff_date, diff_date_neg, progress));
	}
}
