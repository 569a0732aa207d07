package kb2.soft.carexpenses.obj.part

import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.obj.DbTable

/**
 * Schema and upgrade steps for part_table. The columns follow the order ItemPart.readFields reads
 * them.
 */
object DbPart
{
	const val DB_PART_TABLE = "part_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_VEHICLE = "id_vehicle"
	const val COLUMN_NAME = "name"
	const val COLUMN_COMMENT = "comment"
	const val COLUMN_AVATAR = "avatar"
	const val COLUMN_REUSABLE = "reusable"
	const val COLUMN_RECYCLE_MILEAGE = "recycle_mileage"
	const val COLUMN_BASIC_MILEAGE = "basic_mileage"

	private const val DB_PART_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_VEHICLE integer default 0, $COLUMN_NAME text default '', " +
		"$COLUMN_COMMENT text default '', $COLUMN_AVATAR integer default 0, $COLUMN_REUSABLE integer default 0, " +
		"$COLUMN_RECYCLE_MILEAGE integer default 0, $COLUMN_BASIC_MILEAGE integer default 0"

	private const val DB_PART_CREATE = "create table $DB_PART_TABLE($DB_PART_FIELDS);"

	// Throws if part_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_PART_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_PART_CREATE)
	}

	// Each step rebuilds the table in its current layout through DbTable.
	fun onUpgrade_17(db: SQLiteDatabase) = DbTable.rebuild(db, DB_PART_TABLE, DB_PART_FIELDS)

	fun onUpgrade_25(db: SQLiteDatabase) = DbTable.rebuild(db, DB_PART_TABLE, DB_PART_FIELDS)

	fun onUpgrade_26(db: SQLiteDatabase) = DbTable.rebuild(db, DB_PART_TABLE, DB_PART_FIELDS)

	fun onUpgrade_27(db: SQLiteDatabase) = DbTable.rebuild(db, DB_PART_TABLE, DB_PART_FIELDS)

	fun onUpgrade_28(db: SQLiteDatabase) = DbTable.rebuild(db, DB_PART_TABLE, DB_PART_FIELDS)
}
