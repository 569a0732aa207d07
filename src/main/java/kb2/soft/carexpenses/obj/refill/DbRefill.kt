/*
 * Defines the layout of the refill table rec_table as column-name constants and one shared field
 * list, and runs create, drop, count and rebuild operations on an SQLiteDatabase supplied by the
 * caller. Every onUpgrade_ method follows one path: create temp_table with the current layout,
 * copy named columns out of rec_table, drop rec_table, recreate it, copy rows back, then drop
 * temp_table. Columns left out of a copy take their declared defaults, so each method's column
 * lists decide which values are kept and which are reset. Apart from these constant SQL strings
 * the object holds no state.
 */
package kb2.soft.carexpenses.obj.refill

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns

object DbRefill
{
	const val DB_REC_TABLE = "rec_table"

	// BaseColumns._ID is the string "_id", the row-id column name that Android's CursorAdapter
	// expects.
	const val COLUMN_ID = BaseColumns._ID
	const val COLUMN_DATE = "date"
	const val COLUMN_ID_VEHICLE = "id_vehicle"
	const val COLUMN_MILEAGE = "mileage"
	const val COLUMN_VOLUME = "volume"
	const val COLUMN_VOLUMECOST = "volumecost"
	const val COLUMN_COST = "cost"
	const val COLUMN_NOTE = "note"
	const val COLUMN_TYPE = "type"
	const val COLUMN_ID_FUELTYPE = "id_fueltype"
	const val COLUMN_MARK = "mark"
	const val COLUMN_MILEAGEADD = "mileageadd"
	const val COLUMN_CURRENT_TANK = "current_tank"
	const val COLUMN_USED_TANK = "used_tank"

	// The constant's name differs from the stored column name "tankvolume", so raw SQL must go
	// through the constant rather than a guessed name.
	const val COLUMN_TANK_REST = "tankvolume"
	// The _0 constants map to unsuffixed column names, while the _1 constants carry the "_1"
	// suffix.
	const val COLUMN_VOLUMEMILEAGE_0 = "volumemileage"
	const val COLUMN_COSTMILEAGE_0 = "costmileage"
	const val COLUMN_VOLUMEMILEAGE_1 = "volumemileage_1"
	const val COLUMN_COSTMILEAGE_1 = "costmileage_1"

	const val COLUMN_MIL_COEF = "mil_coef"
	const val COLUMN_MISSED = "missed"

	// Both create statements use this one list, so temp_table and rec_table always have the same
	// columns and defaults. Because every column has a default, inserts that name only some
	// columns still succeed. mil_coef defaults to 1 and the rest to 0 or empty text. Column order
	// here (note right after id_vehicle) differs from the constant order, which is harmless
	// because every copy names its columns explicitly.
	private val DB_REC_FIELDS = "${COLUMN_ID} integer primary key autoincrement, ${COLUMN_DATE} integer default 0,${COLUMN_ID_VEHICLE} integer default 0," +
		"${COLUMN_NOTE} text default '',${COLUMN_MILEAGE} integer default 0,${COLUMN_VOLUME} float default 0,${COLUMN_VOLUMECOST} float default 0,${COLUMN_COST} float default 0," +
		"${COLUMN_TYPE} text default '',${COLUMN_ID_FUELTYPE} integer default 0," +
		"${COLUMN_MARK} integer default 0,${COLUMN_MILEAGEADD} integer default 0," +
		"${COLUMN_CURRENT_TANK} integer default 0," +
		"${COLUMN_USED_TANK} integer default 0," +
		"${COLUMN_TANK_REST} float default 0," +
		"${COLUMN_VOLUMEMILEAGE_0} float default 0,${COLUMN_COSTMILEAGE_0} float default 0," +
		"${COLUMN_VOLUMEMILEAGE_1} float default 0,${COLUMN_COSTMILEAGE_1} float default 0," +
		"${COLUMN_MIL_COEF} float default 1,${COLUMN_MISSED} integer default 0"

	// There is no "if not exists", so running this against a database that already has rec_table
	// throws an SQLException.
	private val DB_REC_CREATE = StringBuilder()
		.append("create table $DB_REC_TABLE(")
		.append(DB_REC_FIELDS)
		.append(");")
		.toString()

	// Temporary table with the same layout, used to rebuild rec_table during upgrades
	private val DB_REC2_CREATE = StringBuilder()
		.append("create table temp_table(")
		.append(DB_REC_FIELDS)
		.append(");")
		.toString()

	// Counts rows by running an unfiltered query over all columns and reading the cursor's count.
	// An empty table gives 0.
	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_REC_TABLE, null, null, null, null, null, null)
		val rv = c.count
		// The cursor is closed before returning so the query's resources are released.
		c.close()
		return rv
	}

	// With no "if exists", this throws when rec_table is absent. Calling it and then onCreate
	// leaves an empty table with the current layout.
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_REC_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_REC_CREATE)
	}

	// Rebuilds rec_table so that used_tank is reset while all other columns are kept. Example: a
	// row with _id 5, mileage 12000 and mark 1 comes back with _id 5, mileage 12000, mark 1 and
	// used_tank 0.
	fun onUpgrade_29(db: SQLiteDatabase)
	{
		var sql = StringBuilder()
		// Creation fails if temp_table already exists, so every rebuild method must drop it at the
		// end before another one can run.
		db.execSQL(DB_REC2_CREATE)
		// used_tank is the only column missing from this copy, so every temp_table row gets its
		// default 0. Because _id is copied explicitly, row ids are unchanged.
		sql.append("insert into temp_table (")
			.append("${COLUMN_ID},")
			.append("${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},")
			.append("${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST},")
			.append("${COLUMN_TYPE},")
			.append("${COLUMN_ID_FUELTYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},")
			.append("${COLUMN_CURRENT_TANK},")
			.append("${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0},")
			.append("${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},")
			.append("${COLUMN_MIL_COEF},${COLUMN_MISSED})").append(" select ")
			.append("${COLUMN_ID},")
			.append("${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},")
			.append("${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST},")
			.append("${COLUMN_TYPE},")
			.append("${COLUMN_ID_FUELTYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},")
			.append("${COLUMN_CURRENT_TANK},")
			.append("${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0},")
			.append("${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},")
			.append("${COLUMN_MIL_COEF},${COLUMN_MISSED}")
			.append(" from ${DB_REC_TABLE};")
		db.execSQL(sql.toString())
		// The drop must come after the copy into temp_table; in the reverse order every row would
		// be lost.
		db.execSQL("drop table ${DB_REC_TABLE};")
		db.execSQL(DB_REC_CREATE)

		sql = StringBuilder()
		// This copy names used_tank, so the 0 held in temp_table is carried into the rebuilt
		// table.
		sql
			.append("insert into ${DB_REC_TABLE} (")
			.append("${COLUMN_ID},")
			.append("${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},")
			.append("${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST},")
			.append("${COLUMN_TYPE},")
			.append("${COLUMN_ID_FUELTYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},")
			.append("${COLUMN_CURRENT_TANK},${COLUMN_USED_TANK},")
			.append("${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0},")
			.append("${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},")
			.append("${COLUMN_MIL_COEF},${COLUMN_MISSED})").append(" select ")
			.append("${COLUMN_ID},")
			.append("${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},")
			.append("${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST},")
			.append("${COLUMN_TYPE},")
			.append("${COLUMN_ID_FUELTYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},")
			.append("${COLUMN_CURRENT_TANK},${COLUMN_USED_TANK},")
			.append("${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0},")
			.append("${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},")
			.append("${COLUMN_MIL_COEF},${COLUMN_MISSED}")
			.append(" from temp_table;")
		db.execSQL(sql.toString())
		// Leaves only rec_table behind, so a later step can create temp_table again.
		db.execSQL("drop table temp_table;")
	}

	// Neither copy reads id_fueltype from rec_table, and both leave out used_tank. The second copy
	// reads id_fueltype from temp_table, where it holds the default 0. Every rebuilt row therefore
	// has id_fueltype 0 and used_tank 0, while missed and mil_coef are kept.
	fun onUpgrade_26(db: SQLiteDatabase)
	{
		db.execSQL(DB_REC2_CREATE)
		db.execSQL("insert into temp_table (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED})" +
			" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED}" +
			" from ${DB_REC_TABLE};")
		// rec_table is dropped only after its rows are safely in temp_table.
		db.execSQL("drop table ${DB_REC_TABLE};")
		db.execSQL(DB_REC_CREATE)
		// Unlike the first copy, this list includes id_fueltype, which transfers temp_table's
		// default 0.
		db.execSQL("insert into ${DB_REC_TABLE} (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_ID_FUELTYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED})" +
			" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_ID_FUELTYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED}" +
			" from temp_table;")
		// Dropping temp_table lets the next rebuild step create it again.
		db.execSQL("drop table temp_table;")
	}

	// Both copies leave out id_fueltype and used_tank, so rebuilt rows hold the default 0 in each.
	// This gives the same outcome as onUpgrade_26, only without the round trip through
	// temp_table's id_fueltype.
	fun onUpgrade_23(db: SQLiteDatabase)
	{
		db.execSQL(DB_REC2_CREATE)
		// Lists the columns that survive; any column not named here falls back to its declared
		// default.
		db.execSQL("insert into temp_table (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED})" +
			" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED}" +
			" from ${DB_REC_TABLE};")
		db.execSQL("drop table ${DB_REC_TABLE};")
		db.execSQL(DB_REC_CREATE)
		// The column list matches the first copy exactly, so nothing read back is a default picked
		// up in temp_table.
		db.execSQL("insert into ${DB_REC_TABLE} (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED})" +
			" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED}" +
			" from temp_table;")
		db.execSQL("drop table temp_table;")
	}

	// Here missed is also left out of both copies, so every rebuilt row has missed 0, id_fueltype
	// 0 and used_tank 0. mil_coef is copied, so its existing values are kept rather than set to
	// the default 1.
	fun onUpgrade_11(db: SQLiteDatabase)
	{
		db.execSQL(DB_REC2_CREATE)
		// Leaving out missed means temp_table rows receive its default 0.
		db.execSQL("insert into temp_table (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF})" +
			" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF}" +
			" from ${DB_REC_TABLE};")
		db.execSQL("drop table ${DB_REC_TABLE};")
		db.execSQL(DB_REC_CREATE)
		// With missed still absent from this copy, the rebuilt table assigns it the default 0
		// directly.
		db.execSQL("insert into ${DB_REC_TABLE} (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF})" +
			" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
			"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
			"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF}" +
			" from temp_table;")
		db.execSQL("drop table temp_table;")
	}

	// The first copy leaves out missed, so temp_table holds 0 there, and the second copy reads
	// that 0 back. The end state matches onUpgrade_11: missed, id_fueltype and used_tank are 0,
	// and the other columns keep their values.
	fun onUpgrade_12(db: SQLiteDatabase)
	{
		db.execSQL(DB_REC2_CREATE)
		db.execSQL(
			"insert into temp_table (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
				"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
				"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF})" +
				" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
				"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
				"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF}" +
				" from ${DB_REC_TABLE};"
		)
		db.execSQL("drop table ${DB_REC_TABLE};")
		db.execSQL(DB_REC_CREATE)
		// missed is named here only to move temp_table's default 0 into the rebuilt table.
		db.execSQL(
			"insert into ${DB_REC_TABLE} (${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
				"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
				"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED})" +
				" select ${COLUMN_ID},${COLUMN_DATE},${COLUMN_ID_VEHICLE},${COLUMN_NOTE},${COLUMN_MILEAGE},${COLUMN_VOLUME},${COLUMN_VOLUMECOST},${COLUMN_COST}," +
				"${COLUMN_TYPE},${COLUMN_MARK},${COLUMN_MILEAGEADD},${COLUMN_CURRENT_TANK},${COLUMN_TANK_REST},${COLUMN_VOLUMEMILEAGE_0},${COLUMN_COSTMILEAGE_0}," +
				"${COLUMN_VOLUMEMILEAGE_1},${COLUMN_COSTMILEAGE_1},${COLUMN_MIL_COEF},${COLUMN_MISSED}" +
				" from temp_table;"
		)
		// Dropping temp_table here leaves it free for any upgrade step that runs afterwards.
		db.execSQL("drop table temp_table;")
	}
}
