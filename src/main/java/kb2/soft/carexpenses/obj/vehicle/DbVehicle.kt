/*
 * Keeps veh_table's column names as constants for the code that reads and writes vehicles, and
 * builds from them one field list, DB_VEH_FIELDS, that serves both a fresh install and every
 * upgrade step. onCreate runs the create statement made from that list, onDrop removes the table,
 * getEntryCount counts its rows, and each numbered upgrade step passes the same list to
 * DbTable.rebuild. Because creation and upgrades share the list, a column added to it reaches new
 * and upgraded databases alike.
 */
package kb2.soft.carexpenses.obj.vehicle

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.obj.DbTable

/**
 * Schema and upgrade steps for veh_table. The columns follow the order ItemVeh.readFields reads
 * them. Every upgrade rebuilds the table through temp_table (DbTable.rebuild), so any column the old
 * table lacks comes back with its default from DB_VEH_FIELDS.
 */
object DbVehicle
{
	// The one table name used by create, drop, count and every rebuild.
	const val DB_VEH_TABLE = "veh_table"

	// Integer primary key with autoincrement: SQLite never hands a deleted row's id to a later
	// row.
	const val COLUMN_ID = "_id"
	const val COLUMN_NAME = "name"
	const val COLUMN_COMMENT = "comment"
	const val COLUMN_AVATAR = "avatar"
	// The three unit columns hold integer codes that default to 0 in a row that never set them.
	const val COLUMN_MIL_UNIT = "mil_unit"
	const val COLUMN_VOL_UNIT = "vol_unit"
	const val COLUMN_VOLMIL_UNIT = "volmil_unit"
	// Currency is text defaulting to ''; order_currency defaults to 0, the value for which
	// UtilFormat.getWithCurrency puts the sign before the amount.
	const val COLUMN_CURRENCY = "currency"
	const val COLUMN_ORDER_CURRENCY = "order_currency"
	// ItemVeh reads past this column and nothing writes it.
	const val COLUMN_UNUSED = "unused"
	const val COLUMN_MILADD_METHOD = "miladd_method"
	const val COLUMN_TANK_COUNT = "tank_count"
	const val COLUMN_TANK_VOLUME = "tank_volume"
	// The two tank pairs are floats defaulting to 0, so a vehicle without tank data reads back
	// zero volumes.
	const val COLUMN_TANK_VOLUME_REST = "tank_volume_rest"
	const val COLUMN_TANK_VOLUME_1 = "tank_volume_1"
	const val COLUMN_TANK_VOLUME_REST_1 = "tank_volume_rest_1"
	// Dates, prices and mileages of buying and selling all default to 0 when never set.
	const val COLUMN_SELL_DATE = "sell_date"
	const val COLUMN_BUY_DATE = "buy_date"
	const val COLUMN_SELL_PRICE = "sell_price"
	const val COLUMN_BUY_PRICE = "buy_price"
	const val COLUMN_SELL_MILEAGE = "sell_mileage"
	const val COLUMN_BUY_MILEAGE = "buy_mileage"
	const val COLUMN_MANUFACTURER = "veh_manufacturer"
	const val COLUMN_MODEL = "veh_model"
	const val COLUMN_MODIFICATION = "veh_modification"
	const val COLUMN_EQUIPMENT = "veh_equipment"
	const val COLUMN_BIRTHDAY = "veh_birthday"
	const val COLUMN_VIN = "veh_vin"
	const val COLUMN_BODY = "veh_body"
	const val COLUMN_COLOR = "veh_color"
	const val COLUMN_ENGINE_VOLUME = "engine_volume"
	const val COLUMN_ENGINE_TYPE = "engine_type"
	const val COLUMN_TM_TYPE = "tm_type"
	const val COLUMN_MIL_COEF = "mil_coef"
	const val COLUMN_W_DEF = "w_def"
	const val COLUMN_H_DEF = "h_def"
	const val COLUMN_R_DEF = "r_def"
	const val COLUMN_W_SET = "w_set"
	const val COLUMN_H_SET = "h_set"
	const val COLUMN_R_SET = "r_set"
	// coef_a and coef_c are integer columns with default 0, while coef_b is a float column with
	// default 1.
	const val COLUMN_COEF_A = "coef_a"
	const val COLUMN_COEF_B = "coef_b"
	const val COLUMN_COEF_C = "coef_c"
	const val COLUMN_OIL_CAPACITY = "oil_capacity"
	const val COLUMN_OIL_TYPE = "oil_type"
	const val COLUMN_KEY_CODE = "key_code"
	const val COLUMN_MMS_CODE = "mms_code"
	const val COLUMN_TIRE_PRESSURE_BEFORE = "tire_pressure_before"
	const val COLUMN_TIRE_PRESSURE_BEHIND = "tire_pressure_behind"
	const val COLUMN_BUY_CALC = "buy_calc"
	const val COLUMN_SELL_CALC = "sell_calc"
	const val COLUMN_LAST_MILEAGE = "last_mileage"
	const val COLUMN_LAST_DATE = "last_date"

	// The coefficients default to 1, so a row that never had them leaves mileages unchanged.
	private const val DB_VEH_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_NAME text default '', $COLUMN_COMMENT text default '', " +
		"$COLUMN_AVATAR integer default 0, $COLUMN_MIL_UNIT integer default 0, $COLUMN_VOL_UNIT integer default 0, $COLUMN_VOLMIL_UNIT integer default 0, " +
		"$COLUMN_CURRENCY text default '', $COLUMN_ORDER_CURRENCY integer default 0, $COLUMN_UNUSED integer default 0, " +
		"$COLUMN_MILADD_METHOD integer default 0, $COLUMN_TANK_COUNT integer default 0, " +
		"$COLUMN_TANK_VOLUME float default 0, $COLUMN_TANK_VOLUME_REST float default 0, $COLUMN_TANK_VOLUME_1 float default 0, $COLUMN_TANK_VOLUME_REST_1 float default 0, " +
		"$COLUMN_SELL_DATE integer default 0, $COLUMN_BUY_DATE integer default 0, $COLUMN_SELL_PRICE float default 0, $COLUMN_BUY_PRICE float default 0, " +
		"$COLUMN_SELL_MILEAGE integer default 0, $COLUMN_BUY_MILEAGE integer default 0, " +
		"$COLUMN_MANUFACTURER text default '', $COLUMN_MODEL text default '', $COLUMN_MODIFICATION text default '', $COLUMN_EQUIPMENT text default '', " +
		"$COLUMN_BIRTHDAY integer default 0, $COLUMN_VIN text default '', $COLUMN_BODY integer default 0, $COLUMN_COLOR integer default 0, " +
		"$COLUMN_ENGINE_VOLUME integer default 0, $COLUMN_ENGINE_TYPE integer default 0, $COLUMN_TM_TYPE integer default 0, $COLUMN_MIL_COEF float default 1, " +
		"$COLUMN_W_DEF integer default 0, $COLUMN_H_DEF integer default 0, $COLUMN_R_DEF integer default 0, " +
		"$COLUMN_W_SET integer default 0, $COLUMN_H_SET integer default 0, $COLUMN_R_SET integer default 0, " +
		"$COLUMN_COEF_A integer default 0, $COLUMN_COEF_B float default 1, $COLUMN_COEF_C integer default 0, " +
		"$COLUMN_OIL_CAPACITY float default 0, $COLUMN_OIL_TYPE text default '', $COLUMN_KEY_CODE text default '', $COLUMN_MMS_CODE text default '', " +
		"$COLUMN_TIRE_PRESSURE_BEFORE float default 0, $COLUMN_TIRE_PRESSURE_BEHIND float default 0, " +
		"$COLUMN_BUY_CALC integer default 0, $COLUMN_SELL_CALC integer default 0, $COLUMN_LAST_MILEAGE integer default 0, $COLUMN_LAST_DATE integer default 0"

	// Plain "create table" with no "if not exists": SQLite rejects it when veh_table is already
	// there, so onCreate suits a database without the table only.
	private const val DB_VEH_CREATE = "create table $DB_VEH_TABLE($DB_VEH_FIELDS);"

	// Counts rows by opening a cursor over the whole table and reading its count; an empty table
	// gives 0.
	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_VEH_TABLE, null, null, null, null, null, null)
		val rv = c.count
		// Closed after its count is read and before returning, so no cursor is left open on the
		// database.
		c.close()
		return rv
	}

	// Throws if veh_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_VEH_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_VEH_CREATE)
	}

	// Each step rebuilds the table in its current layout through DbTable.
	fun onUpgrade_12(db: SQLiteDatabase) = DbTable.rebuild(db, DB_VEH_TABLE, DB_VEH_FIELDS)

	// These steps have identical bodies: running several in a row rebuilds the table into the same
	// layout each time, so a later step finds nothing left to add.
	fun onUpgrade_17(db: SQLiteDatabase) = DbTable.rebuild(db, DB_VEH_TABLE, DB_VEH_FIELDS)

	fun onUpgrade_18(db: SQLiteDatabase) = DbTable.rebuild(db, DB_VEH_TABLE, DB_VEH_FIELDS)

	fun onUpgrade_19(db: SQLiteDatabase) = DbTable.rebuild(db, DB_VEH_TABLE, DB_VEH_FIELDS)

	fun onUpgrade_23(db: SQLiteDatabase) = DbTable.rebuild(db, DB_VEH_TABLE, DB_VEH_FIELDS)

	fun onUpgrade_28(db: SQLiteDatabase) = DbTable.rebuild(db, DB_VEH_TABLE, DB_VEH_FIELDS)
}
