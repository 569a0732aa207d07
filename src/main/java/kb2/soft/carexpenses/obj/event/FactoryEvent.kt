/*
 * Turns rows of the event table into ItemEvent objects and writes items back. Reads go through
 * private cursor helpers on the database handle from AddData, and each row is loaded by the item's
 * own read method, while addEvent maps item fields onto DbEvent columns for an insert. Every
 * cursor opened here is closed before its method returns, and delEventAll empties the table and
 * resets its id counter.
 */
package kb2.soft.carexpenses.obj.event

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import kb2.soft.carexpenses.common.AddData

object FactoryEvent {

    /**
     * Builds one item per row in the query's order, and an empty result gives an empty list.
     * selection must be a non-empty SQL condition whose ? placeholders match selectionArgs in
     * order, and orderBy a non-empty sort expression, because both are pasted into the statement
     * after fixed WHERE and ORDER BY keywords.
     */
    fun getFilteredSorted(context: Context, orderBy:String, selection:String, selectionArgs: Array<String>): MutableList<ItemEvent> {
        val list: MutableList<ItemEvent> = ArrayList<ItemEvent>()
        val cursor = getEventFiltered(context, orderBy, selection, selectionArgs)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val item = ItemEvent(context)
                item.readFullWithoutImages(cursor)
                list.add(item)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return list
    }

    /**
     * Looks up by _id and returns null when no row matches; otherwise it reads the first row in
     * full.
     */
    operator fun get(context: Context, id: Int): ItemEvent? {
        var item: ItemEvent? = null
        val cursor = getEvent(context, id)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            item = ItemEvent(context)
            item.readFull(cursor)
        }
        cursor.close()
        return item
    }

    /**
     * Returns titles in list order, one slot per event; a null title leaves a null slot.
     */
    fun getNames (events: MutableList<ItemEvent>): Array<String?> {
        val names= arrayOfNulls<String>(events.size)
        for (i in events.indices) {
            names[i] = events[i].title
        }
        return names
    }


    /*  Get cursor */
    private fun getEventFiltered(context: Context, orderBy:String, selection:String, selectionArgs: Array<String>): Cursor {
        return AddData.getDataBase(context).rawQuery(
            "SELECT e.* " +
                    "FROM " + DbEvent.DB_EVENT_TABLE + " e " +
                    " WHERE " + selection +
                   " ORDER BY " + orderBy,
            selectionArgs
        )
    }

    private fun getEvent(context: Context, id: Int): Cursor {
        return AddData.getDataBase(context).query(
            DbEvent.DB_EVENT_TABLE, null,
            DbEvent.COLUMN_ID + "=?", arrayOf(id.toString()),
            null, null, null)
    }

    /**
     * _id is left out so SQLite assigns the next autoincrement value; note stores the title,
     * event_src the itemModificator and exp_count the childCount.
     */
    fun addEvent (context: Context?, item: ItemEvent) {
        val values = ContentValues()
        values.put(DbEvent.COLUMN_NOTE, item.title)
        values.put(DbEvent.COLUMN_COLOR, item.color)
        values.put(DbEvent.COLUMN_AVATAR, item.avatarResId)
        values.put(DbEvent.COLUMN_EVENT_SRC, item.itemModificator)
        values.put(DbEvent.COLUMN_ID_VEHICLE, item.idVehicle)
        values.put(DbEvent.COLUMN_ID_PARENT, item.idParent)
        values.put(DbEvent.COLUMN_PERIOD_LAST_MILEAGE, item.periodLastMileage)
        values.put(DbEvent.COLUMN_PERIOD_LAST_DATE, item.periodLastDate)
        values.put(DbEvent.COLUMN_PERIOD_FUTURE_MILEAGE, item.periodFutureMileage)
        values.put(DbEvent.COLUMN_PERIOD_FUTURE_DATE, item.periodFutureDate)
        values.put(DbEvent.COLUMN_RESOURCE, item.resource)
        values.put(DbEvent.COLUMN_EXP_COUNT, item.childCount)
        values.put(DbEvent.COLUMN_DIFF_MILEAGE, item.diffMileage)
        values.put(DbEvent.COLUMN_DIFF_DATE, item.diffDate)
        values.put(DbEvent.COLUMN_DIFF_DATE_NEG, item.diffDateNeg)
        values.put(DbEvent.COLUMN_PROGRESS, item.progress)
        values.put(DbEvent.COLUMN_SORT_LEVEL, item.sortLevel)
        AddData.getDataBase(context).insert(DbEvent.DB_EVENT_TABLE, null, values)
    }

    /**
     * Removing the table's sqlite_sequence entry after the delete makes the next inserted event
     * start again at id 1.
     */
    fun delEventAll(context: Context?) {
        AddData.getDataBase(context).delete(DbEvent.DB_EVENT_TABLE, null, null)
        AddData.getDataBase(context).delete("sqlite_sequence", "name = '" + DbEvent.DB_EVENT_TABLE + "'", null)
    }
}
