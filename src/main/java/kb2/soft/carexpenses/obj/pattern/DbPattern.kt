/*
 * Holds the schema, create and drop statements, row count and in-place upgrade steps for the table
 * named by DB_PAT_TABLE.
 */
package kb2.soft.carexpenses.obj.pattern

import android.database.sqlite.SQLiteDatabase

/**
 * Every upgrade step uses the same rebuild: create temp_table with the current full schema, copy
 * the columns the old table is known to have, drop the old table, create it again with the current
 * schema, copy the rows back, and drop temp_table. A column left out of a copy gets its default
 * from DB_PAT_FIELDS.
 */
object DbPattern {

	const val DB_PAT_TABLE = "pat_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_NAME = "name"
	const val COLUMN_COMMENT = "comment"
	const val COLUMN_AVATAR = "avatar"
	const val COLUMN_ID_CATEGORY = "id_category"
	const val COLUMN_PERIOD_TYPE = "period_type"
	const val COLUMN_PERIOD_MILEAGE = "period_mileage"
	const val COLUMN_PERIOD_MONTH = "period_month"
	const val COLUMN_PERIOD_MILEAGE_ONCE = "period_mileage_once"
	const val COLUMN_PERIOD_DATE_ONCE = "period_date_once"
	const val COLUMN_EVENT_SHOW = "event_show"
	const val COLUMN_EXPENSE_WHEN = "expense_when"
	const val COLUMN_EXPENSE_TYPE = "expense_type"
	const val COLUMN_ID_VEHICLE = "id_vehicle"
	const val COLUMN_FUEL_INCLUDES = "fuel_includes"
	const val COLUMN_PERIOD_FROM_FIRST = "period_from_first"
	const val COLUMN_PERIOD_DONE = "period_done"

	/**
	 * Shared by both create statements, so temp_table and the real table always have the same
	 * columns and defaults. Text columns default to '', expense_type defaults to 1, and
	 * id_category has no default, so it is null when an insert leaves it out.
	 */
	private const val DB_PAT_FIELDS = "_id integer primary key autoincrement, " +
		"$COLUMN_NAME text default '', " +
		"$COLUMN_COMMENT text default '', " +
		"$COLUMN_AVATAR integer default 0, " +
		"$COLUMN_ID_CATEGORY integer, " +
		"$COLUMN_PERIOD_TYPE integer default 0, " +
		"$COLUMN_PERIOD_MILEAGE integer default 0, " +
		"$COLUMN_PERIOD_MONTH float default 0, " +
		"$COLUMN_PERIOD_MILEAGE_ONCE integer default 0, " +
		"$COLUMN_PERIOD_DATE_ONCE integer default 0, " +
		"$COLUMN_EVENT_SHOW integer default 0, " +
		"$COLUMN_EXPENSE_WHEN integer default 0, " +
		"$COLUMN_EXPENSE_TYPE integer default 1, " +
		"$COLUMN_ID_VEHICLE integer default 0, " +
		"$COLUMN_FUEL_INCLUDES integer default 0, " +
		"$COLUMN_PERIOD_FROM_FIRST integer default 0, " +
		"$COLUMN_PERIOD_DONE integer default 0 "
	/**
	 * Plain create table with no if not exists, so it fails if the table is already there; callers
	 * must drop it first.
	 */
	private const val DB_PAT_CREATE = "create table $DB_PAT_TABLE($DB_PAT_FIELDS);"
	/**
	 * The fixed name temp_table means a leftover table of that name from an earlier run makes
	 * every upgrade step fail at its first statement.
	 */
	private const val DB_PAT2_CREATE = "create table temp_table($DB_PAT_FIELDS);"

	// region row count

	fun getEntryCount(db: SQLiteDatabase): Int {
		// Selects every column of every row only to read the row count; the cursor's rows are
		// never used.
		val cursor = db.query(
			DB_PAT_TABLE,
			null, null, null, null, null, null
		)
		val count = cursor.count
		// Closed before returning, so callers get a plain Int and hold no open cursor.
		cursor.close()
		return count
	}

	// endregion

	fun onDrop(db: SQLiteDatabase) {
		// Has no if exists, so it fails when the table is absent.
		db.execSQL("drop table $DB_PAT_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase) {
		db.execSQL(DB_PAT_CREATE)
	}

	/**
	 * Runs the rebuild without copying comment out of the old table, so the old table need not
	 * have that column. The temp copy fills comment with its '' default, and the copy back carries
	 * that '' into the new table.
	 */
	fun onUpgrade_23(db: SQLiteDatabase) {
		db.execSQL(DB_PAT2_CREATE)

		db.execSQL(
			"insert into temp_table (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST + "," +
				COLUMN_PERIOD_DONE +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST + "," +
				COLUMN_PERIOD_DONE +
				" from $DB_PAT_TABLE;"
		)
		// Must come after the copy into temp_table and before the create, because the new table
		// reuses the same name.
		db.execSQL("drop table $DB_PAT_TABLE;")

		db.execSQL(DB_PAT_CREATE)

		// The explicit _id in both column lists keeps each row's id, so rows in other tables that
		// refer to these ids still match after the rebuild.
		db.execSQL(
			"insert into $DB_PAT_TABLE (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_COMMENT + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST + "," +
				COLUMN_PERIOD_DONE +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_COMMENT + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST + "," +
				COLUMN_PERIOD_DONE +
				" from temp_table;"
		)
		// Removes the staging table, so a later upgrade step can create temp_table again.
		db.execSQL("drop table temp_table;")
	}

	/**
	 * Copies only the columns up to event_show, so the old table needs nothing newer. The copy
	 * back moves expense_when, expense_type, id_vehicle and fuel_includes from temp_table, where
	 * they hold their defaults. For example, every row ends with expense_type 1 and the other
	 * three columns at 0.
	 */
	fun onUpgrade_10(db: SQLiteDatabase) {
		db.execSQL(DB_PAT2_CREATE)

		db.execSQL(
			"insert into temp_table (" +
				"_id," + COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "" +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "" +
				" from $DB_PAT_TABLE;"
		)
		db.execSQL("drop table $DB_PAT_TABLE;")

		db.execSQL(DB_PAT_CREATE)

		// comment, period_from_first and period_done are not in this list, so they get their
		// defaults of '', 0 and 0 in the rebuilt table.
		db.execSQL(
			"insert into $DB_PAT_TABLE (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES +
				" from temp_table;"
		)
		db.execSQL("drop table temp_table;")
	}

	/**
	 * Copies the old table up to fuel_includes. Adding period_from_first to the copy back moves
	 * temp_table's default of 0 into every row.
	 */
	fun onUpgrade_12(db: SQLiteDatabase) {
		db.execSQL(DB_PAT2_CREATE)

		db.execSQL(
			"insert into temp_table (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES +
				" from $DB_PAT_TABLE;"
		)
		db.execSQL("drop table $DB_PAT_TABLE;")

		db.execSQL(DB_PAT_CREATE)

		// comment and period_done are left out here, so they take '' and 0 in the rebuilt table.
		db.execSQL(
			"insert into $DB_PAT_TABLE (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST +
				" from temp_table;"
		)
		db.execSQL("drop table temp_table;")
	}

	/**
	 * Copies the old table up to period_from_first. The copy back adds period_done, which comes
	 * from temp_table at its default of 0, so every row starts with period_done 0.
	 */
	fun onUpgrade_14(db: SQLiteDatabase) {
		db.execSQL(DB_PAT2_CREATE)

		db.execSQL(
			"insert into temp_table (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST +
				" from $DB_PAT_TABLE;"
		)
		db.execSQL("drop table $DB_PAT_TABLE;")

		db.execSQL(DB_PAT_CREATE)

		// comment is the only column missing from this list, so each row's comment is '' after
		// this step.
		db.execSQL(
			"insert into $DB_PAT_TABLE (" +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST + "," +
				COLUMN_PERIOD_DONE +
				") select " +
				"_id," +
				COLUMN_NAME + "," +
				COLUMN_AVATAR + "," +
				COLUMN_ID_CATEGORY + "," +
				COLUMN_PERIOD_TYPE + "," +
				COLUMN_PERIOD_MILEAGE + "," +
				COLUMN_PERIOD_MONTH + "," +
				COLUMN_PERIOD_MILEAGE_ONCE + "," +
				COLUMN_PERIOD_DATE_ONCE + "," +
				COLUMN_EVENT_SHOW + "," +
				COLUMN_EXPENSE_WHEN + "," +
				COLUMN_EXPENSE_TYPE + "," +
				COLUMN_ID_VEHICLE + "," +
				COLUMN_FUEL_INCLUDES + "," +
				COLUMN_PERIOD_FROM_FIRST + "," +
				COLUMN_PERIOD_DONE +
				" from temp_table;"
		)
		// Dropping the staging table last leaves only the rebuilt table behind.
		db.execSQL("drop table temp_table;")
	}
}
