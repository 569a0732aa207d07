package kb2.soft.carexpenses.obj.fueltype

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.R

/**
 * Schema and default rows for fueltype_table. The columns follow the order ItemFuelType.readFields
 * reads them.
 */
object DbFuelType
{
	const val DB_FUELTYPE_TABLE = "fueltype_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_NAME = "name"
	const val COLUMN_PARSE = "parse"
	const val COLUMN_TANK_NUMB = "tank_numb"
	const val COLUMN_LAST_PRICE = "last_price"
	const val COLUMN_COLOR = "color"

	private const val DB_FUELTYPE_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_NAME text default '', $COLUMN_PARSE text default '', " +
		"$COLUMN_TANK_NUMB integer default 1, $COLUMN_LAST_PRICE float default 0, $COLUMN_COLOR integer default 0"

	private const val DB_FUELTYPE_CREATE = "create table $DB_FUELTYPE_TABLE($DB_FUELTYPE_FIELDS);"

	// Tank of each default fuel type: the liquid fuels go to the first tank, the gas to the second.
	private val DEFAULT_TANKS = intArrayOf(1, 1, 1, 2)

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_FUELTYPE_TABLE, null, null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if fueltype_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_FUELTYPE_TABLE;")
	}

	/**
	 * Creates the table with the default fuel types of def_fueltype_names and def_fueltype_titles,
	 * whose ids follow their order from 1.
	 */
	fun onCreate(context: Context, db: SQLiteDatabase)
	{
		db.execSQL(DB_FUELTYPE_CREATE)
		val names = context.resources.getStringArray(R.array.def_fueltype_names)
		val titles = context.resources.getStringArray(R.array.def_fueltype_titles)
		for (i in names.indices) {
			val cv = ContentValues()
			cv.put(COLUMN_NAME, names[i])
			cv.put(COLUMN_PARSE, titles[i])
			cv.put(COLUMN_TANK_NUMB, DEFAULT_TANKS[i])
			cv.put(COLUMN_COLOR, i)
			db.insert(DB_FUELTYPE_TABLE, null, cv)
		}
	}
}
