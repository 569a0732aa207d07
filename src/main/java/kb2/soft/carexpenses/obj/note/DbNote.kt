package kb2.soft.carexpenses.obj.note

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.obj.DbTable

/**
 * Schema and upgrade step for note_table. The columns follow the order ItemNote.readFields reads
 * them.
 */
object DbNote
{
	const val DB_NOTE_TABLE = "note_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_DATE = "date"
	const val COLUMN_ID_VEHICLE = "id_vehicle"
	const val COLUMN_MILEAGE = "mileage"
	const val COLUMN_NOTE = "note"
	const val COLUMN_COMMENT = "comment"
	const val COLUMN_COLOR = "color"
	const val COLUMN_PERIOD_TYPE = "period_type"
	const val COLUMN_PERIOD_MILEAGE = "period_mileage"
	const val COLUMN_PERIOD_MONTH = "period_month"
	const val COLUMN_PERIOD_MILEAGE_ONCE = "period_mileage_once"
	const val COLUMN_PERIOD_DATE_ONCE = "period_date_once"
	const val COLUMN_EVENT_SHOW = "event_show"

	private const val DB_NOTE_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_DATE integer default 0, $COLUMN_ID_VEHICLE integer default 0, " +
		"$COLUMN_MILEAGE integer default 0, $COLUMN_NOTE text default '', $COLUMN_COMMENT text default '', $COLUMN_COLOR integer default 0, " +
		"$COLUMN_PERIOD_TYPE integer default 0, $COLUMN_PERIOD_MILEAGE integer default 0, $COLUMN_PERIOD_MONTH integer default 0, " +
		"$COLUMN_PERIOD_MILEAGE_ONCE integer default 0, $COLUMN_PERIOD_DATE_ONCE integer default 0, $COLUMN_EVENT_SHOW integer default 0"

	private const val DB_NOTE_CREATE = "create table $DB_NOTE_TABLE($DB_NOTE_FIELDS);"

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_NOTE_TABLE, null, null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if note_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_NOTE_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_NOTE_CREATE)
	}

	// The step rebuilds the table in its current layout through DbTable.
	fun onUpgrade_23(db: SQLiteDatabase) = DbTable.rebuild(db, DB_NOTE_TABLE, DB_NOTE_FIELDS)
}
