/*
 * Creates, drops and counts the rows of moneytype_table, and onCreate writes no default rows, so a
 * new table starts empty.
 */
package kb2.soft.carexpenses.obj.moneytype

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Schema for moneytype_table, in the column order ItemMoneyType.readFields reads.
 */
object DbMoneyType
{
	const val DB_MONEYTYPE_TABLE = "moneytype_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_NAME = "name"
	const val COLUMN_UNIT = "unit"
	const val COLUMN_ORDER_CURRENCY = "order_currency"
	const val COLUMN_EQUAL = "equal"
	const val COLUMN_EQUAL_ORIG = "equal_orig"

	// A row inserted without equal or equal_orig gets 1 in each, with order_currency 0 and an
	// empty name and unit.
	private const val DB_MONEYTYPE_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_NAME text default '', $COLUMN_UNIT text default '', " +
		"$COLUMN_ORDER_CURRENCY integer default 0, $COLUMN_EQUAL float default 1, $COLUMN_EQUAL_ORIG float default 1"

	private const val DB_MONEYTYPE_CREATE = "create table $DB_MONEYTYPE_TABLE($DB_MONEYTYPE_FIELDS);"

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		// Reads every column of every row just to take the count, which is 0 for an empty table.
		val c: Cursor = db.query(DB_MONEYTYPE_TABLE, null, null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if moneytype_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_MONEYTYPE_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		// Throws if the table already exists, since the statement has no "if not exists", so
		// recreating it needs onDrop first.
		db.execSQL(DB_MONEYTYPE_CREATE)
	}
}
