/*
 * Defines the SQLite schema of the event table: public column-name constants used by queries and
 * inserts elsewhere, a shared field list built into a create statement, and helpers that count
 * rows and drop or create the table on the database handle passed in. Calling onDrop then onCreate
 * leaves an empty table with the current columns.
 */
package kb2.soft.carexpenses.obj.event

import android.database.sqlite.SQLiteDatabase

object DbEvent {

    const val DB_EVENT_TABLE = "event_table"
    const val COLUMN_ID = "_id"
    const val COLUMN_COLOR = "color"
    const val COLUMN_AVATAR = "avatar"
    const val COLUMN_NOTE = "note"
    const val COLUMN_ID_VEHICLE = "id_vehicle"
    const val COLUMN_ID_PARENT = "parent_id"
    const val COLUMN_EVENT_SRC = "event_src"
    const val COLUMN_PERIOD_LAST_MILEAGE = "period_last_mileage"
    const val COLUMN_PERIOD_LAST_DATE = "period_last_date"
    const val COLUMN_PERIOD_FUTURE_MILEAGE = "period_future_mileage"
    const val COLUMN_PERIOD_FUTURE_DATE = "period_future_date"
    const val COLUMN_RESOURCE = "resource"
    const val COLUMN_EXP_COUNT = "exp_count"
    const val COLUMN_MILEAGE = "mileage"
    const val COLUMN_DIFF_MILEAGE = "diff_mileage"
    const val COLUMN_DIFF_DATE = "diff_date"
    const val COLUMN_DIFF_DATE_NEG = "diff_date_neg"
    const val COLUMN_PROGRESS = "progress"
    const val COLUMN_SORT_LEVEL = "sort_level"

    /**
     * Every column except _id has a default (integers default to 0), so an insert that leaves a
     * column out still stores a complete row; the same fragment feeds both create statements so
     * their columns match.
     */
    private const val DB_EVENT_FIELDS = COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_NOTE + " text default '',"+
            COLUMN_COLOR + " integer default 0," +
            COLUMN_AVATAR + " integer default 0, " +
            COLUMN_EVENT_SRC + " integer default 0, " +
            COLUMN_ID_VEHICLE + " integer default 0, " +
            COLUMN_ID_PARENT + " integer default 0, " +
            COLUMN_PERIOD_LAST_MILEAGE + " integer default 0, " +
            COLUMN_PERIOD_LAST_DATE + " integer default 0, " +
            COLUMN_PERIOD_FUTURE_MILEAGE + " integer default 0, " +
            COLUMN_PERIOD_FUTURE_DATE + " integer default 0, " +
            COLUMN_RESOURCE + " integer default 0, " +
            COLUMN_EXP_COUNT + " integer default 0, " +
            COLUMN_DIFF_MILEAGE + " integer default 0, " +
            COLUMN_DIFF_DATE + " integer default 0, " +
            COLUMN_DIFF_DATE_NEG + " integer default 0, " +
            COLUMN_PROGRESS + " integer default 0, " +
            COLUMN_SORT_LEVEL + " integer default 0 "

    private const val DB_EVENT_CREATE = "create table " + DB_EVENT_TABLE +
            "(" +
            DB_EVENT_FIELDS +
            ");"

    private const val DB_EVENT2_CREATE = "create table temp_table" +
            "(" +
            DB_EVENT_FIELDS +
            ");"


    /**
     * Counts rows by running an unfiltered query over all columns and reading the cursor's count;
     * the cursor is closed before returning so it does not stay open on the database.
     */
    fun getEntryCount(db: SQLiteDatabase): Int {
        val cursor = db.query(
            DB_EVENT_TABLE, null, null, null, null, null, null
        )
        val res = cursor.count
        cursor.close()
        return res
    }

    /**
     * There is no if-exists clause, so SQLite raises an error when the table is absent.
     */
    fun onDrop(db: SQLiteDatabase) {
        db.execSQL("drop table $DB_EVENT_TABLE;")
    }
    /**
     * Fails if the table already exists, so it follows onDrop or runs on a fresh database.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DB_EVENT_CREATE)
    }
}
