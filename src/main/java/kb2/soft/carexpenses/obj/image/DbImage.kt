package kb2.soft.carexpenses.obj.image

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Schema for image_table. A row belongs to the object with id_object of the kind type_object (the
 * owner's OBJ_TYPE); the picture is the blob, read last by ItemImage.readFields.
 */
object DbImage
{
	const val DB_IMAGE_TABLE = "image_table"

	const val COLUMN_ID = "_id"
	const val COLUMN_ID_OBJECT = "id_object"
	const val COLUMN_TYPE_OBJECT = "type_object"
	const val COLUMN_NOTE = "note"
	const val COLUMN_IMAGE = "image"

	private const val DB_IMAGE_FIELDS = "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_OBJECT integer default 0, $COLUMN_TYPE_OBJECT integer default 0, " +
		"$COLUMN_NOTE text default '', $COLUMN_IMAGE blob"

	private const val DB_IMAGE_CREATE = "create table $DB_IMAGE_TABLE($DB_IMAGE_FIELDS);"

	fun getEntryCount(db: SQLiteDatabase): Int
	{
		val c: Cursor = db.query(DB_IMAGE_TABLE, arrayOf(COLUMN_ID), null, null, null, null, null)
		val rv = c.count
		c.close()
		return rv
	}

	// Throws if image_table does not exist, since the statement has no "if exists".
	fun onDrop(db: SQLiteDatabase)
	{
		db.execSQL("drop table $DB_IMAGE_TABLE;")
	}

	fun onCreate(db: SQLiteDatabase)
	{
		db.execSQL(DB_IMAGE_CREATE)
	}
}
