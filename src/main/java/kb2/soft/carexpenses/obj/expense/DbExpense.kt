/*
 * Defines the SQLite schema of the expense table and the steps that rebuild an older table into
 * it. The column list is shared by the real table and a scratch table named temp_table. Each
 * upgrade method copies rows into the scratch table, drops and recreates the expense table with
 * the current columns, copies the rows back and drops the scratch table. The upgrade methods
 * differ only in which old columns they read and which they carry back, while the count, drop and
 * create helpers work on the database handle passed in.
 */
package kb2.soft.carexpenses.obj.expense

import android.database.sqlite.SQLiteDatabase

object DbExpense {

    const val DB_EXP_TABLE = "exp_table"
    const val COLUMN_ID = "_id"
    const val COLUMN_ID_VEHICLE = "id_vehicle"
    const val COLUMN_ID_ITEM = "id_item"
    const val COLUMN_DATE = "date"
    const val COLUMN_MILEAGE = "mileage"
    const val COLUMN_NAME = "name"
    const val COLUMN_NOTE = "note"
    const val COLUMN_TOTAL_COSTPART = "total_costpart"
    const val COLUMN_TOTAL_COSTWORK = "total_costwork"
    const val COLUMN_PREDICATED_MILEAGE = "predicated_mileage"
    /**
     * costpart and costwork are not in the current column list; they appear only as source columns
     * of the old table read by onUpgrade_10.
     */
    const val COLUMN_COSTPART = "costpart"
    const val COLUMN_COSTWORK = "costwork"

    /**
     * id_vehicle has no default, unlike the other columns, so a row inserted without it stores
     * NULL there.
     */
    private const val DB_EXP_FIELDS = COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_ID_VEHICLE + " integer, " +
            COLUMN_DATE + " integer default 0, " +
            COLUMN_MILEAGE + " integer default 0, " +
            COLUMN_NAME + " text default '', " +
            COLUMN_NOTE + " text default ''," +
            COLUMN_TOTAL_COSTPART + " float default 0, " +
            COLUMN_TOTAL_COSTWORK + " float default 0, " +
            COLUMN_PREDICATED_MILEAGE + " integer default 0"

    const val DB_EXP_CREATE = "create table " + DB_EXP_TABLE +
            "(" +
            DB_EXP_FIELDS +
            ");"

    const val DB_EXP2_CREATE = "create table temp_table" +
            "(" +
            DB_EXP_FIELDS +
            ");"

    /**
     * Counts every row through an unfiltered query and closes the cursor before returning.
     */
    fun getEntryCount(db: SQLiteDatabase): Int {
        val cursor = db.query(
            DB_EXP_TABLE, null, null, null, null, null, null
        )
        val res = cursor.count
        cursor.close()
        return res
    }

    /**
     * There is no if-exists clause, so this errors when the table is missing.
     */
    fun onDrop(db: SQLiteDatabase) {
        db.execSQL("drop table $DB_EXP_TABLE;")
    }
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DB_EXP_CREATE)
    }

    /**
     * Expects the old table to have _id, id_vehicle, date, mileage, name, note, total_costpart and
     * total_costwork. The first copy does not list predicated_mileage, so temp_table holds its
     * default 0, and the copy back writes those values into the new table. temp_table must not
     * exist on entry, and it is dropped at the end so the next rebuild can create it again.
     */
    fun onUpgrade_22(db: SQLiteDatabase) {
        db.execSQL(DB_EXP2_CREATE)
        db.execSQL("insert into temp_table ($COLUMN_ID," +
                "$COLUMN_ID_VEHICLE," +
                "$COLUMN_DATE," +
                "$COLUMN_MILEAGE," +
                "$COLUMN_NAME," +
                "$COLUMN_NOTE," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                ") select " + COLUMN_ID + "," +
                COLUMN_ID_VEHICLE + "," +
                COLUMN_DATE + "," +
                COLUMN_MILEAGE + "," +
                COLUMN_NAME + "," +
                COLUMN_NOTE + "," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                " from " + DB_EXP_TABLE + ";")
        // Dropping and recreating puts the current column set in place; between these steps the
        // rows exist only in temp_table, so a failure before the copy back leaves them there.
        db.execSQL("drop table " + DB_EXP_TABLE + ";")
        db.execSQL(DB_EXP_CREATE)
        db.execSQL("insert into $DB_EXP_TABLE ($COLUMN_ID," +
                "$COLUMN_ID_VEHICLE," +
                "$COLUMN_DATE," +
                "$COLUMN_MILEAGE," +
                "$COLUMN_NAME," +
                "$COLUMN_NOTE," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK + "," +
                COLUMN_PREDICATED_MILEAGE +
                ") select " + COLUMN_ID + "," +
                COLUMN_ID_VEHICLE + "," +
                COLUMN_DATE + "," +
                COLUMN_MILEAGE + "," +
                COLUMN_NAME + "," +
                COLUMN_NOTE + "," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK + "," +
                COLUMN_PREDICATED_MILEAGE +
                " from temp_table;")
        db.execSQL("drop table temp_table;")
    }
    /**
     * Same rebuild as onUpgrade_22 for an old table that already has total_costpart and
     * total_costwork; predicated_mileage is in neither copy, so every migrated row ends with its
     * default 0, and any old column not named is discarded.
     */
    fun onUpgrade_11(db: SQLiteDatabase) {
        db.execSQL(DB_EXP2_CREATE)
        db.execSQL("insert into temp_table ($COLUMN_ID," +
                "$COLUMN_ID_VEHICLE," +
                "$COLUMN_DATE," +
                "$COLUMN_MILEAGE," +
                "$COLUMN_NAME," +
                "$COLUMN_NOTE," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                ") select " + COLUMN_ID + "," +
                COLUMN_ID_VEHICLE + "," +
                COLUMN_DATE + "," +
                COLUMN_MILEAGE + "," +
                COLUMN_NAME + "," +
                COLUMN_NOTE + "," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                " from " + DB_EXP_TABLE + ";")
        db.execSQL("drop table " + DB_EXP_TABLE + ";")
        db.execSQL(DB_EXP_CREATE)
        db.execSQL("insert into $DB_EXP_TABLE ($COLUMN_ID," +
                "$COLUMN_ID_VEHICLE," +
                "$COLUMN_DATE," +
                "$COLUMN_MILEAGE," +
                "$COLUMN_NAME," +
                "$COLUMN_NOTE," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                ") select " + COLUMN_ID + "," +
                COLUMN_ID_VEHICLE + "," +
                COLUMN_DATE + "," +
                COLUMN_MILEAGE + "," +
                COLUMN_NAME + "," +
                COLUMN_NOTE + "," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                " from temp_table;")
        db.execSQL("drop table temp_table;")
    }
    /**
     * For an old table whose costs sit in costpart and costwork, the first select reads those
     * columns into total_costpart and total_costwork, which are then copied back. Example: an old
     * row with costpart 12.5 and costwork 30 comes out with total_costpart 12.5, total_costwork 30
     * and predicated_mileage 0.
     */
    fun onUpgrade_10(db: SQLiteDatabase) {
        db.execSQL(DB_EXP2_CREATE)
        db.execSQL("insert into temp_table ($COLUMN_ID," +
                "$COLUMN_ID_VEHICLE," +
                "$COLUMN_DATE," +
                "$COLUMN_MILEAGE," +
                "$COLUMN_NAME," +
                "$COLUMN_NOTE," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                ") select " + COLUMN_ID + "," +
                COLUMN_ID_VEHICLE + "," +
                COLUMN_DATE + "," +
                COLUMN_MILEAGE + "," +
                COLUMN_NAME + "," +
                COLUMN_NOTE + "," +
                COLUMN_COSTPART + "," +
                COLUMN_COSTWORK +
                " from " + DB_EXP_TABLE + ";")
        db.execSQL("drop table " + DB_EXP_TABLE + ";")
        db.execSQL(DB_EXP_CREATE)
        db.execSQL("insert into $DB_EXP_TABLE ($COLUMN_ID," +
                "$COLUMN_ID_VEHICLE," +
                "$COLUMN_DATE," +
                "$COLUMN_MILEAGE," +
                "$COLUMN_NAME," +
                "$COLUMN_NOTE," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                ") select " + COLUMN_ID + "," +
                COLUMN_ID_VEHICLE + "," +
                COLUMN_DATE + "," +
                COLUMN_MILEAGE + "," +
                COLUMN_NAME + "," +
                COLUMN_NOTE + "," +
                COLUMN_TOTAL_COSTPART + "," +
                COLUMN_TOTAL_COSTWORK +
                " from temp_table;")
        db.execSQL("drop table temp_table;")
    }
}
