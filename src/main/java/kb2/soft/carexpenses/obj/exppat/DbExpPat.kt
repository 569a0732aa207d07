package kb2.soft.carexpenses.obj.exppat

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.obj.DbTable

/**
 * Schema and upgrade steps for exppat_table, the patterns of an expense with their costs. The
 * columns follow the order ItemExpPat.readFields reads them: part cost before work cost.
 */
object DbExpPat
{
	const val DB_EXPPAT_TABLE = "exppat_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_EXPENSE = "id_expense"
	const val COLUMN_ID_PATTERN = "id_pattern"
	const val COLUMN_COSTPART = "costpart"
	const val COLUMN_COSTWORK = "costwork"
	const val COLUMN_NOTE = "note"

	private const val DB_EXPPAT_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_EXPENSE integer default 0, $COLUMN_ID_PATTERN integer default 0, " +
		"$COLUMN_COSTPART float default 0, $COLUMN_COSTWORK float default 0, $COLUMN_NOTE text default ''"

	private const val DB_EXPPAT_CREATE = "create table $DB_EXPPAT_TABLE($DB_EXPPAT_FIELDS);"

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_EXPPAT_TABLE, null, null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if exppat_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_EXPPAT_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_EXPPAT_CREATE)
	}

	// Each step rebuilds the table in its current layout through DbTable.
	fun onUpgrade_10(db: SQLiteDatabase) = DbTable.rebuild(db, DB_EXPPAT_TABLE, DB_EXPPAT_FIELDS)

	fun onUpgrade_17(db: SQLiteDatabase) = DbTable.rebuild(db, DB_EXPPAT_TABLE, DB_EXPPAT_FIELDS)
}
