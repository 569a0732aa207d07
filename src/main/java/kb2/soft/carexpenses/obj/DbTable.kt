package kb2.soft.carexpenses.obj

import android.database.sqlite.SQLiteDatabase

/**
 * The upgrade step shared by the tables whose older layouts are not recorded: the table is rebuilt
 * in its current layout through temp_table, as DbRefill does.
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
		db.execSQL("create table temp_table($fields);")
		val current = columns(db, "temp_table")
		val list = columns(db, table).filter { it in current }.joinToString(",")
		db.execSQL("insert into temp_table ($list) select $list from $table;")
		db.execSQL("drop table $table;")
		db.execSQL("create table $table($fields);")
		db.execSQL("insert into $table select * from temp_table;")
		db.execSQL("drop table temp_table;")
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
