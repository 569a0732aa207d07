package kb2.soft.carexpenses.obj.notify

import android.database.sqlite.SQLiteDatabase

/**
 * Schema for notify_table, the reminders shown by DialogPopupNotify, in the column order
 * ItemNotify.readFields reads. As in event_table, parent_id is the pattern's id when event_src is
 * 0 and the note's id when it is 1.
 */
object DbNotify
{
	const val DB_NOTIFY_TABLE = "notify_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_VEHICLE = "id_vehicle"
	const val COLUMN_EVENT_SRC = "event_src"
	const val COLUMN_ID_PARENT = "parent_id"
	const val COLUMN_NOTE = "note"
	const val COLUMN_AVATAR = "avatar"
	const val COLUMN_COLOR = "color"
	const val COLUMN_MILEAGE = "mileage"
	const val COLUMN_DATE = "date"
	const val COLUMN_NOTIFY_MISSED = "notify_missed"
	const val COLUMN_NOTIFY_SHOWN = "notify_shown"

	private const val DB_NOTIFY_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_VEHICLE integer default 0, $COLUMN_EVENT_SRC integer default 0, " +
		"$COLUMN_ID_PARENT integer default 0, $COLUMN_NOTE text default '', $COLUMN_AVATAR integer default 0, $COLUMN_COLOR integer default 0, " +
		"$COLUMN_MILEAGE integer default 0, $COLUMN_DATE integer default 0, $COLUMN_NOTIFY_MISSED integer default 0, $COLUMN_NOTIFY_SHOWN integer default 0"

	private const val DB_NOTIFY_CREATE = "create table $DB_NOTIFY_TABLE($DB_NOTIFY_FIELDS);"

	// Throws if notify_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_NOTIFY_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_NOTIFY_CREATE)
	}
}
