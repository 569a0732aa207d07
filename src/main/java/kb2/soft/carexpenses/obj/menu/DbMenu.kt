package kb2.soft.carexpenses.obj.menu

import android.database.sqlite.SQLiteDatabase

/**
 * Schema for menu_table, in the column order ItemMenu.readFields reads. action holds the Place
 * value of the entry.
 */
object DbMenu
{
	const val DB_MENU_TABLE = "menu_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_PARENT = "id_parent"
	const val COLUMN_TYPE = "type"
	const val COLUMN_ACTION = "action"
	const val COLUMN_ENABLED = "enabled"
	const val COLUMN_NEED_CHECK = "need_check"
	const val COLUMN_LOCK = "lock"
	const val COLUMN_BASE = "base"
	const val COLUMN_VISIBLE = "visible"
	const val COLUMN_POSITION = "position"
	const val COLUMN_NOTIFY_COUNT = "notify_count"
	const val COLUMN_TITLE = "title"
	const val COLUMN_SUBTITLE = "subtitle"
	const val COLUMN_AVATAR = "avatar"

	private const val DB_MENU_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_PARENT integer default 0, $COLUMN_TYPE integer default 0, " +
		"$COLUMN_ACTION integer default 0, $COLUMN_ENABLED integer default 1, $COLUMN_NEED_CHECK integer default 0, $COLUMN_LOCK integer default 0, " +
		"$COLUMN_BASE integer default 0, $COLUMN_VISIBLE integer default 1, $COLUMN_POSITION integer default 0, $COLUMN_NOTIFY_COUNT integer default 0, " +
		"$COLUMN_TITLE text default '', $COLUMN_SUBTITLE text default '', $COLUMN_AVATAR text default ''"

	private const val DB_MENU_CREATE = "create table $DB_MENU_TABLE($DB_MENU_FIELDS);"

	// Throws if menu_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_MENU_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_MENU_CREATE)
	}
}
