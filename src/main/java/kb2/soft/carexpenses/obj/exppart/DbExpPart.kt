package kb2.soft.carexpenses.obj.exppart

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.obj.DbTable

/**
 * Schema and upgrade step for exppart_table, the parts of an expense. The columns follow the
 * order ItemExpPart.readFields reads them.
 */
object DbExpPart
{
	const val DB_EXPPART_TABLE = "exppart_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_EXPENSE = "id_expense"
	const val COLUMN_ID_PART = "id_part"
	const val COLUMN_COMMENT = "comment"
	const val COLUMN_COSTPART = "costpart"
	const val COLUMN_COSTWORK = "costwork"
	const val COLUMN_COUNT_IN = "count_in"
	const val COLUMN_COUNT_OUT = "count_out"
	const val COLUMN_INSTALLED = "installed"

	private const val DB_EXPPART_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_EXPENSE integer default 0, $COLUMN_ID_PART integer default 0, " +
		"$COLUMN_COMMENT text default '', $COLUMN_COSTPART float default 0, $COLUMN_COSTWORK float default 0, " +
		"$COLUMN_COUNT_IN float default 1, $COLUMN_COUNT_OUT float default 1, $COLUMN_INSTALLED integer default 0"

	private const val DB_EXPPART_CREATE = "create table $DB_EXPPART_TABLE($DB_EXPPART_FIELDS);"

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_EXPPART_TABLE, null, null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if exppart_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_EXPPART_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_EXPPART_CREATE)
	}

	// The step rebuilds the table in its current layout through DbTable.
	fun onUpgrade_17(db: SQLiteDatabase) = DbTable.rebuild(db, DB_EXPPART_TABLE, DB_EXPPART_FIELDS)
}
