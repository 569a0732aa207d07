package kb2.soft.carexpenses.obj

import android.database.sqlite.SQLiteDatabase
import kb2.soft.carexpenses.database.DB

/**
 * The upgrade step shared by several tables: the table is rebuilt in its current layout through
 * temp_table, as DbRefill does.
 */
object DbTable
{
	/**
	 * Copies every column that both the old table and the current layout have, _id included, so
	 * the rows keep their ids and values; a column the old table lacks gets its default from
	 * fields. The create statement is the one the table's onCreate runs. temp_table must not
	 * exist yet.
	 */
	fun rebuild(db: SQLiteDatabase, table: String, fields: String)
	{
		db.execSQL("create table ${DB.DB_TEMP_TABLE}($fields);")
		val current = columns(db, DB.DB_TEMP_TABLE)
		val list = columns(db, table).filter { it in current }.joinToString(",")
		db.execSQL("insert into ${DB.DB_TEMP_TABLE} ($list) select $list from $table;")
		db.execSQL("drop table $table;")
		db.execSQL("create table $table($fields);")
		db.execSQL("insert into $table select * from ${DB.DB_TEMP_TABLE};")
		db.execSQL("drop table ${DB.DB_TEMP_TABLE};")
	}

	private fun columns(db: SQLiteDatabase, table: String): List<String>
	{
		val names = ArrayList<String>()
		val c = db.rawQuery("pragma table_info($table)", null)
		while (c.moveToNext()) names.add(c.getString(1))
		c.close()
		return names
	}
}
