package kb2.soft.carexpenses.obj.calendar

import android.database.sqlite.SQLiteDatabase

/**
 * Schema for calendar_table, in the column order ItemCal.readFields reads. id_cal is the id of
 * the calendar in the system calendar provider.
 */
object DbCalendar
{
	const val DB_CALENDAR_TABLE = "calendar_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_CAL = "id_cal"
	const val COLUMN_ACCOUNT_NAME = "account_name"
	const val COLUMN_CALENDAR_DISPLAY_NAME = "calendar_display_name"
	const val COLUMN_OWNER_ACCOUNT = "owner_account"
	const val COLUMN_ACCOUNT_TYPE = "account_type"

	private const val DB_CALENDAR_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_CAL integer default 0, $COLUMN_ACCOUNT_NAME text default '', " +
		"$COLUMN_CALENDAR_DISPLAY_NAME text default '', $COLUMN_OWNER_ACCOUNT text default '', $COLUMN_ACCOUNT_TYPE text default ''"

	private const val DB_CALENDAR_CREATE = "create table $DB_CALENDAR_TABLE($DB_CALENDAR_FIELDS);"

	// Throws if calendar_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_CALENDAR_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_CALENDAR_CREATE)
	}
}
