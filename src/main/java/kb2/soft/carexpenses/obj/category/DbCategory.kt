package kb2.soft.carexpenses.obj.category

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.R
import kb2.soft.carexpenses.obj.DbTable
import kb2.soft.carexpenses.obj.pattern.DbPattern

/**
 * Schema, default rows and upgrade step for cat_table. The columns follow the order
 * ItemCat.readFields reads them.
 */
object DbCategory
{
	const val DB_CAT_TABLE = "cat_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_NAME = "name"
	const val COLUMN_COMMENT = "comment"
	const val COLUMN_EXPENSE_TYPE = "expense_type"
	const val COLUMN_COLOR = "color"
	const val COLUMN_STAT_INCLUDED = "stat_included"
	const val COLUMN_FUEL_INCLUDES = "fuel_includes"

	/**
	 * ItemPat.checkFields takes the category with this id and the avatar below as the fuel ones.
	 */
	const val ID_CATEGORY_FUEL = 7
	const val AVATAR_PATTERN_FUEL = 35
	// The default category that holds profits.
	private const val ID_CATEGORY_PROFIT = 6

	// expense_type 1 is an expense; 0 is a profit.
	private const val DB_CAT_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_NAME text default '', $COLUMN_COMMENT text default '', " +
		"$COLUMN_EXPENSE_TYPE integer default 1, $COLUMN_COLOR integer default 0, $COLUMN_STAT_INCLUDED integer default 1, $COLUMN_FUEL_INCLUDES integer default 0"

	private const val DB_CAT_CREATE = "create table $DB_CAT_TABLE($DB_CAT_FIELDS);"

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_CAT_TABLE, null, null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if cat_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_CAT_TABLE;")
	}

	/**
	 * Writes the default categories in the order of def_category_names, so the last one, the fuel
	 * category, gets _id 7, then the fuel pattern, which is the first row of pat_table (_id 1, as
	 * AddData.ID_PATTERN_FUEL says). pat_table must exist, and both tables must be empty.
	 */
	fun onCreate(context: Context, db: SQLiteDatabase)
	{
		db.execSQL(DB_CAT_CREATE)
		val names = context.resources.getStringArray(R.array.def_category_names)
		for ((i, name) in names.withIndex()) {
			val cv = ContentValues()
			cv.put(COLUMN_NAME, name)
			cv.put(COLUMN_EXPENSE_TYPE, if (i + 1 == ID_CATEGORY_PROFIT) 0 else 1)
			cv.put(COLUMN_COLOR, i)
			cv.put(COLUMN_FUEL_INCLUDES, if (i + 1 == ID_CATEGORY_FUEL) 1 else 0)
			db.insert(DB_CAT_TABLE, null, cv)
		}
		val cv = ContentValues()
		cv.put(DbPattern.COLUMN_NAME, context.getString(R.string.def_pattern_fuel))
		cv.put(DbPattern.COLUMN_AVATAR, AVATAR_PATTERN_FUEL)
		cv.put(DbPattern.COLUMN_ID_CATEGORY, ID_CATEGORY_FUEL)
		cv.put(DbPattern.COLUMN_FUEL_INCLUDES, 1)
		db.insert(DbPattern.DB_PAT_TABLE, null, cv)
	}

	/**
	 * Rebuilds the table in the current layout (DbTable.rebuild) and makes the category with _id 7
	 * the fuel category, writing it when it is missing. pat_table is rebuilt after this step, so
	 * the fuel pattern is left to ItemPat.checkFields, which flags a pattern of this category
	 * with the fuel avatar.
	 */
	fun onUpgrade_10(context: Context, db: SQLiteDatabase)
	{
		DbTable.rebuild(db, DB_CAT_TABLE, DB_CAT_FIELDS)
		val names = context.resources.getStringArray(R.array.def_category_names)
		db.execSQL("insert or ignore into $DB_CAT_TABLE ($COLUMN_ID, $COLUMN_NAME) values (?, ?);",
			arrayOf<Any>(ID_CATEGORY_FUEL, names[ID_CATEGORY_FUEL - 1]))
		db.execSQL("update $DB_CAT_TABLE set $COLUMN_STAT_INCLUDED = 1, $COLUMN_FUEL_INCLUDES = 1 where $COLUMN_ID = ?;",
			arrayOf<Any>(ID_CATEGORY_FUEL))
	}
}
