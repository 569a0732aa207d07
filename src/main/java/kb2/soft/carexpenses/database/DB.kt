/*
 * Opens, resets and versions the app's single SQLite database "ce_db" by handing each table's
 * create, drop, count and migration work to the per-table Db* objects. Callers must call open()
 * first. It builds the inner SQLiteOpenHelper, whose writableDatabase call runs onCreate on a new
 * file or onUpgrade on an older one. It then stores the handle in the companion field mDB, which
 * every other method here reads. Migration is a chain of numbered steps, each applied when the
 * stored version is below it, so onCreate must produce the same schema the chain reaches; a schema
 * change touches a new step, onCreate, onKill and DB_VERSION together.
 */
package kb2.soft.carexpenses.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import kb2.soft.carexpenses.DB_BASE
import kb2.soft.carexpenses.obj.calendar.DbCalendar
import kb2.soft.carexpenses.obj.category.DbCategory
import kb2.soft.carexpenses.obj.event.DbEvent
import kb2.soft.carexpenses.obj.expense.DbExpense
import kb2.soft.carexpenses.obj.exppart.DbExpPart
import kb2.soft.carexpenses.obj.exppat.DbExpPat
import kb2.soft.carexpenses.obj.fueltype.DbFuelType
import kb2.soft.carexpenses.obj.image.DbImage
import kb2.soft.carexpenses.obj.menu.DbMenu
import kb2.soft.carexpenses.obj.moneytype.DbMoneyType
import kb2.soft.carexpenses.obj.note.DbNote
import kb2.soft.carexpenses.obj.notify.DbNotify
import kb2.soft.carexpenses.obj.part.DbPart
import kb2.soft.carexpenses.obj.pattern.DbPattern
import kb2.soft.carexpenses.obj.refill.DbRefill
import kb2.soft.carexpenses.obj.sett.DbSett
import kb2.soft.carexpenses.obj.vehicle.DbVehicle

/**
 * Keeps a Context only to pass to the helper. The database handle lives in the companion, so every
 * DB instance shares one connection and the latest open() replaces it.
 */
class DB(private val mCtx: Context) : DB_BASE() {
    /**
     * lateinit: calling close() or onReset() before open() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDBHelper: DBHelper

    fun open() {
        // Version 29 is compared with the version stored in the file to choose between onCreate,
        // onUpgrade or neither.
        mDBHelper = DBHelper(mCtx, "ce_db", null, DB_VERSION)
        // Opening writable is where creation and migration actually run, so an exception from any
        // step surfaces here, and on a first open mDB stays unassigned.
        mDB = mDBHelper.writableDatabase
    }

    fun isOpen(): Boolean {
        // Throws if open() was never called, since mDB is lateinit; after close() it reports false
        // because closing the helper closes this same handle.
        return mDB.isOpen
    }

    fun close() {
        // mDB is not cleared, so it still refers to the closed database afterwards.
        mDBHelper.close()
    }

    fun onReset(){
        // Every table is dropped and rebuilt as on a fresh install, discarding all rows; the two
        // calls run outside any transaction.
        mDBHelper.onKill(mDB)
        mDBHelper.onCreate(mDB)
    }

    fun getEntryCount(): Int{
        // Sums the counts of eleven table objects only; DbSett, DbMenu, DbPart, DbEvent, DbNotify
        // and DbCalendar are not asked, so the result is not the file's total row count.
        return (DbFuelType.getEntryCount(mDB)
                + DbMoneyType.getEntryCount(mDB)
                + DbImage.getEntryCount(mDB)                 //v17
                + DbVehicle.getEntryCount(mDB)
                + DbRefill.getEntryCount(mDB)
                + DbCategory.getEntryCount(mDB)
                + DbNote.getEntryCount(mDB)                 //v10
                + DbPattern.getEntryCount(mDB)
                + DbExpPat.getEntryCount(mDB)                //v10
                + DbExpPart.getEntryCount(mDB)               //v10
                + DbExpense.getEntryCount(mDB))
    }

    fun getTabSeq(): Cursor{
        // SQLITE_SEQUENCE is SQLite's internal table of the last rowid handed out per
        // AUTOINCREMENT table; it exists only once such a table has been created, otherwise
        // rawQuery throws.
        val query = "SELECT * FROM SQLITE_SEQUENCE"
        // The caller owns the returned cursor and must close it.
        return mDB.rawQuery(query, null)
    }

    /**
     * SQLiteOpenHelper calls onCreate or onUpgrade from getWritableDatabase inside its own
     * transaction and records the new version afterwards.
     */
    private inner class DBHelper(context: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {
        /**
         * Needed because DbFuelType and DbCategory take a Context at create time and DbCategory
         * also at upgrade step 10.
         */
        var context : Context = context

        /**
         * Runs only when the file does not yet exist, and must build the full version-29 schema
         * directly, since no upgrade step runs after it.
         */
        override fun onCreate(db: SQLiteDatabase) {
            DbFuelType.onCreate(context, db)
            DbMoneyType.onCreate(db)
            DbVehicle.onCreate(db)
            DbRefill.onCreate(db)
            DbImage.onCreate(db)            //v17
            DbSett.onCreate(db)             //v20
            DbMenu.onCreate(db)             //v20
            DbPattern.onCreate(db)
            DbCategory.onCreate(context, db)
            DbExpense.onCreate(db)
            DbPart.onCreate(db)             //v10
            DbNote.onCreate(db)             //v10
            DbEvent.onCreate(db)            //v10
            DbExpPart.onCreate(db)          //v10
            DbExpPat.onCreate(db)           //v10
            DbNotify.onCreate(db)           //v15
            DbCalendar.onCreate(db)         //v16
        }

        /**
         * Steps are separate ifs, not else-ifs, so every step above oldVersion runs in ascending
         * order: oldVersion 25 runs steps 26, 27, 28 and 29. Anything older than 10 goes through
         * the single step 10, and newVersion is not consulted, so the chain always ends at step
         * 29.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            if(oldVersion < 10){
                onUpgrade_10(db)
            }
            if(oldVersion < 11){
                onUpgrade_11(db)
            }
            if(oldVersion < 12){
                onUpgrade_12(db)
            }
            if(oldVersion < 13){
                onUpgrade_13(db)
            }
            if(oldVersion < 14){
                onUpgrade_14(db)
            }
            if(oldVersion < 15){
                onUpgrade_15(db)
            }
            if(oldVersion < 16){
                onUpgrade_16(db)
            }
            if(oldVersion < 17){
                onUpgrade_17(db)
            }
            if(oldVersion < 18){
                onUpgrade_18(db)
            }
            if(oldVersion < 19){
                onUpgrade_19(db)
            }
            if(oldVersion < 20){
                onUpgrade_20(db)
            }
            if(oldVersion < 21){
                onUpgrade_21(db)
            }
            if(oldVersion < 22){
                onUpgrade_22(db)
            }
            if(oldVersion < 23){
                onUpgrade_23(db)
            }
            if(oldVersion < 24){
                onUpgrade_24(db)
            }
            if(oldVersion < 25){
                onUpgrade_25(db)
            }
            if(oldVersion < 26){
                onUpgrade_26(db)
            }
            if(oldVersion < 27){
                onUpgrade_27(db)
            }
            if(oldVersion < 28){
                onUpgrade_28(db)
            }
            if(oldVersion < 29){
                onUpgrade_29(db)
            }
        }

        /**
         * Called only from onReset here, never by SQLiteOpenHelper. It names the same seventeen
         * table objects as onCreate, so the two lists must change together.
         */
        fun onKill(db: SQLiteDatabase) {
            DbRefill.onDrop(db)
            DbVehicle.onDrop(db)
            DbImage.onDrop(db)          //v17
            DbFuelType.onDrop(db)
            DbMoneyType.onDrop(db)
            DbMenu.onDrop(db)           //v20
            DbSett.onDrop(db)           //v20
            DbCategory.onDrop(db)
            DbPattern.onDrop(db)
            DbExpense.onDrop(db)
            DbPart.onDrop(db)           //v10
            DbNote.onDrop(db)           //v10
            DbEvent.onDrop(db)          //v10
            DbExpPart.onDrop(db)        //v10
            DbExpPat.onDrop(db)         //v10
            DbNotify.onDrop(db)         //v15
            DbCalendar.onDrop(db)       //v16
        }

        /**
         * Migrates four existing table groups and creates the DbPart, DbNote, DbEvent and
         * DbExpPart tables that pre-10 files lack.
         */
        private fun onUpgrade_10(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbCategory.onUpgrade_10(context, db)
                DbPattern.onUpgrade_10(db)
                DbExpPat.onUpgrade_10(db)
                DbExpense.onUpgrade_10(db)
                DbPart.onCreate(db)
                DbNote.onCreate(db)
                DbEvent.onCreate(db)
                DbExpPart.onCreate(db)
                // Without this mark endTransaction rolls the step back; it is reached only when no
                // call above threw.
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        private fun onUpgrade_11(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbRefill.onUpgrade_11(db)
                // Event is rebuilt through onDrop and onCreate rather than migrated in place;
                // steps 13, 24 and 28 do the same.
                DbEvent.onDrop(db)
                DbEvent.onCreate(db)
                DbExpense.onUpgrade_11(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        private fun onUpgrade_12(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbVehicle.onUpgrade_12(db)
                DbRefill.onUpgrade_12(db)
                DbPattern.onUpgrade_12(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        private fun onUpgrade_13(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbEvent.onDrop(db)
                DbEvent.onCreate(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v14
        private fun onUpgrade_14(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbPattern.onUpgrade_14(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v15
        private fun onUpgrade_15(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                // Notify first appears in this step, so files from before 15 gain its table only
                // here.
                DbNotify.onCreate(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v16
        private fun onUpgrade_16(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbCalendar.onCreate(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v17
        private fun onUpgrade_17(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbImage.onCreate(db)
                DbVehicle.onUpgrade_17(db)
                DbExpPat.onUpgrade_17(db)
                DbExpPart.onUpgrade_17(db)
                // DbPart's table exists by now because step 10, which creates it, always runs
                // earlier in the chain.
                DbPart.onUpgrade_17(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v18
        private fun onUpgrade_18(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbVehicle.onUpgrade_18(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v19
        private fun onUpgrade_19(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbVehicle.onUpgrade_19(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v20
        private fun onUpgrade_20(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                // Menu and settings tables come into being here for upgraded files; onCreate makes
                // them for new ones.
                DbMenu.onCreate(db)
                DbSett.onCreate(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v21
        private fun onUpgrade_21(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v22
        private fun onUpgrade_22(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbExpense.onUpgrade_22(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v23
        private fun onUpgrade_23(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbVehicle.onUpgrade_23(db)
                DbNote.onUpgrade_23(db)
                DbPattern.onUpgrade_23(db)
                DbRefill.onUpgrade_23(db)
                // DbSett's table is present because step 20 always runs before this one.
                DbSett.onUpgrade_23(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v24
        private fun onUpgrade_24(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbEvent.onDrop(db)
                DbEvent.onCreate(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v25
        private fun onUpgrade_25(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                // Steps 25 to 28 each change the part table again, always after the earlier ones
                // in order.
                DbPart.onUpgrade_25(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v26
        private fun onUpgrade_26(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbRefill.onUpgrade_26(db)
                DbPart.onUpgrade_26(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v27
        private fun onUpgrade_27(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbPart.onUpgrade_27(db)
                db.setTransactionSuccessful()
            }
            finally {
                db.endTransaction()
            }
        }

        //v28
        private fun onUpgrade_28(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                DbEvent.onDrop(db)         //v28
                DbEvent.onCreate(db)       //v28
                DbPart.onUpgrade_28(db)
                DbVehicle.onUpgrade_28(db) //v28
                db.setTransactionSuccessful()
            }
            finally{
                db.endTransaction()
            }
        }

        //v29
        private fun onUpgrade_29(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                // Latest step; a new one needs its own if in onUpgrade, the matching change in
                // onCreate and onKill, and DB_VERSION raised to its number.
                DbRefill.onUpgrade_29(db)
                db.setTransactionSuccessful()
            }
            finally{
                db.endTransaction()
            }
        }
    }

    companion object {
        /**
         * Static handle shared by every DB instance and visible outside this class; open() is the
         * only place here that sets it.
         */
        lateinit var mDB: SQLiteDatabase
        /**
         * Must equal the highest step in onUpgrade; raising it without adding a step makes
         * SQLiteOpenHelper record the new version with no schema change.
         */
        private const val DB_VERSION = 29
        const val DB_TEMP_TABLE = "temp_table"
    }
}
