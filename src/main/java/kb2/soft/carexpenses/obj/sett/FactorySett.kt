/*
 * Reads and writes rows of the settings table through the database returned by
 * AddData.getDataBase. Rows are turned into ItemSettCards and ItemSettFilter objects. The
 * per-place getters share one pattern: query and keep the last row read; if none is found, build a
 * default and insert it; if the item is void, reset and update it; then mark it as needing an
 * update. Card sets for a place are expected to hold exactly COUNT_SETT_EXP_STAT_CARDS rows, and
 * any other count makes the code fetch or create each position in turn. Writes go through add,
 * update and delete, which are keyed by _id.
 */
package kb2.soft.carexpenses.obj.sett

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.obj.category.FactoryCategory
import kb2.soft.carexpenses.obj.menu.Place

object FactorySett {
    /**
     * Card positions for a place run from 0 to this value minus one.
     */
    private const val COUNT_SETT_EXP_STAT_CARDS = 5

    fun getAll(context: Context?): Cursor {
        return AddData.getDataBase(context).query(DbSett.DB_SETT_TABLE, null, null, null, null, null, null)
    }

    /**
     * The order-by text carries "limit 1", so the cursor holds only the highest _id, or no row
     * when the table is empty. Callers must close the returned cursors.
     */
    fun getLastId(context: Context?): Cursor {
        return AddData.getDataBase(context).query(DbSett.DB_SETT_TABLE, arrayOf(DbSett.COLUMN_ID), null, null, null, null, DbSett.COLUMN_ID + " DESC limit 1")
    }

    operator fun get(context: Context?, id: Long): Cursor {
        return AddData.getDataBase(context).query(DbSett.DB_SETT_TABLE, null, DbSett.COLUMN_ID + "=? ", arrayOf(id.toString()), null, null, null)
    }

    /**
     * Matches the place, position and CARDS type, with id_vehicle equal to either 0 or the given
     * vehicle. Rows come in ascending _id order and each row overwrites the previous item, so the
     * newest row wins. For example, a shared row with id 3 and a vehicle row with id 9 resolve to
     * id 9.
     */
    fun getSettCardsForPlace(context: Context, place: Place, position: Int, vehicleId: Int): ItemSettCards {
        var settCards: ItemSettCards? = null

        val selection = "${DbSett.COLUMN_PLACE} =? AND ${DbSett.COLUMN_POSITION} =? AND ${DbSett.COLUMN_TYPE} =? AND (${DbSett.COLUMN_ID_VEHICLE} =? OR ${DbSett.COLUMN_ID_VEHICLE} =? ) "
        val selectionArgs = arrayOf(place.value.toString(), position.toString(), SettType.CARDS.value.toString(), "0", vehicleId.toString())
        val cursor = getFilteredSorted(context, DbSett.COLUMN_ID, selection, selectionArgs)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                settCards = ItemSettCards(context, place, position)
                settCards.readFull(cursor)
                cursor.moveToNext()
            }
        }
        cursor.close()
        // No matching row: a default item is built and inserted, so later calls find it.
        if (settCards == null) {
            settCards = ItemSettCards(context, place, position)
            settCards.initDefaultValue(false)
            settCards.add()
        }
        if (settCards.isVoid) {
            settCards.initDefaultValue(false)
            settCards.update()
        }
        // Runs on every path, whether the item was read, created or reset.
        settCards.setNeedUpdated()
        return settCards
    }

    /**
     * Walks place values 0 to 209. For each place that has a category filter, it sets the filter
     * to every category id and writes it. The context must not be null once a qualifying place is
     * reached.
     */
    fun resetCategoryFilters(context: Context?, vehicleId: Int) {
        for (i in 0 until 210) {
            if (DbSett.existCategoryFilter(Place.NONE.forValue(i))) {
                val categories: MutableList<Int> = mutableListOf()
                FactoryCategory.getCategories(context!!).forEach {
                    categories.add(it.id)
                }
                val settFilter = getSettFilterForPlace(context, Place.NONE.forValue(i), vehicleId)
                settFilter.categoriesFilter = categories
                settFilter.update()
            }
        }
    }

    @JvmStatic
    fun getSettFilterForPlace(context: Context, place: Place, vehicleId: Int): ItemSettFilter {
        var settFilter: ItemSettFilter? = null
        val selection = "${DbSett.COLUMN_PLACE} =? AND ${DbSett.COLUMN_TYPE} =? "
        val selectionArgs = arrayOf(place.value.toString(), SettType.FILTER.value.toString())
        val cursor = getFilteredSorted(context, DbSett.COLUMN_ID, selection, selectionArgs)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                settFilter = ItemSettFilter(context, place, vehicleId)
                settFilter.readFull(cursor)
                cursor.moveToNext()
            }
        }
        cursor.close()
        if (settFilter == null) {
            settFilter = ItemSettFilter(context, place, vehicleId)
            settFilter.initDefaultValue()
            settFilter.add()
        }
        if (settFilter.isVoid) {
            settFilter.initDefaultValue()
            settFilter.update()
        }
        settFilter.setNeedUpdated()
        return settFilter
    }

    /**
     * Reads each matching row with readSimple under Place.NONE. Nothing is created, so the result
     * is an empty list when no rows match.
     */
    fun getSettFilterAll(context: Context, vehicleId: Int): MutableList<ItemSettFilter> {
        val settFilters: MutableList<ItemSettFilter> = mutableListOf()
        val selection = "${DbSett.COLUMN_TYPE} =? AND (${DbSett.COLUMN_ID_VEHICLE} =? OR ${DbSett.COLUMN_ID_VEHICLE} =? ) "
        val selectionArgs = arrayOf(SettType.FILTER.value.toString(), "0", vehicleId.toString())
        val cursor = getFilteredSorted(context, DbSett.COLUMN_ID, selection, selectionArgs)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val settFilter = ItemSettFilter(context, Place.NONE, vehicleId)
                settFilter.readSimple(cursor)
                settFilters.add(settFilter)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return settFilters
    }

    /**
     * Sorted by position, and every row is read with readSimple, with no count check and no
     * default creation.
     */
    fun getSettCardsAll(context: Context, vehicleId: Int): MutableList<ItemSettCards> {
        val settCards: MutableList<ItemSettCards> = mutableListOf()
        val selection = "${DbSett.COLUMN_TYPE} =? AND (${DbSett.COLUMN_ID_VEHICLE} =? OR ${DbSett.COLUMN_ID_VEHICLE} =? ) "
        val selectionArgs = arrayOf(SettType.CARDS.value.toString(), "0", vehicleId.toString())
        val cursor = getFilteredSorted(context, DbSett.COLUMN_POSITION, selection, selectionArgs)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val settCard = ItemSettCards(context, Place.NONE, 0)
                settCard.readSimple(cursor)
                settCards.add(settCard)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return settCards
    }

    /**
     * Any count other than exactly five discards the rows read here and rebuilds through
     * per-position lookups. For example, 3 stored rows lead to 2 inserts, while 6 rows resolve
     * each position to its newest row. In both cases five sets are returned.
     */
    fun getSettCards(context: Context, place: Place, vehicleId: Int): List<ItemSettCards> {
        val settCards: MutableList<ItemSettCards> = mutableListOf()
        val selection = "${DbSett.COLUMN_TYPE} =? AND ${DbSett.COLUMN_PLACE} =? AND (${DbSett.COLUMN_ID_VEHICLE} =? OR ${DbSett.COLUMN_ID_VEHICLE} =? ) "
        val selectionArgs = arrayOf(SettType.CARDS.value.toString(), place.value.toString(), "0", vehicleId.toString())
        val cursor = getFilteredSorted(context, DbSett.COLUMN_POSITION, selection, selectionArgs)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val settCard = ItemSettCards(context, place, 0)
                settCard.readFull(cursor)
                settCards.add(settCard)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return if (settCards.size != COUNT_SETT_EXP_STAT_CARDS) initDefaultSettCardsWithStoring(context, place, vehicleId) else settCards
    }

    /**
     * Each position goes through getSettCardsForPlace, which inserts a missing position. The list
     * therefore always has COUNT_SETT_EXP_STAT_CARDS entries.
     */
    private fun initDefaultSettCardsWithStoring(context: Context, place: Place, vehicleId: Int): List<ItemSettCards> {
        val settCards: MutableList<ItemSettCards> = ArrayList()
        for (i in 0..<COUNT_SETT_EXP_STAT_CARDS) {
            settCards.add(getSettCardsForPlace(context, place, i, vehicleId))
        }
        return settCards
    }

    /**
     * Counts the card rows. When the count is not five, the missing positions are created as a
     * side effect and five is returned.
     */
    fun getPositionCountForPlace(context: Context, place: Place, vehicleId: Int): Int {
        val selection = "${DbSett.COLUMN_TYPE} =? AND ${DbSett.COLUMN_PLACE} =? AND (${DbSett.COLUMN_ID_VEHICLE} =? OR ${DbSett.COLUMN_ID_VEHICLE} =? ) "
        val selectionArgs = arrayOf(SettType.CARDS.value.toString(), place.value.toString(), "0", vehicleId.toString())
        val cursor = getFilteredSorted(context, DbSett.COLUMN_POSITION, selection, selectionArgs)
        val count = cursor.count
        cursor.close()
        return if (count != COUNT_SETT_EXP_STAT_CARDS) {
            initDefaultSettCardsWithStoring(context, place, vehicleId).size
        } else {
            count
        }
    }

    /**
     * Each set must hold at least one card, and its first card must be an ItemSettCard, because
     * that card supplies the title.
     */
    fun getTitlesForSettCards(context: Context, settCardsList: List<ItemSettCards>): List<String> {
        return settCardsList.map { (it.cards[0] as ItemSettCard).getPeriodTitle(context) }
    }

    /**
     * Passing null for selection or order returns all rows in unspecified order. The caller owns
     * and closes the cursor.
     */
    fun getFilteredSorted(context: Context, orderBy: String?, selection: String?, selectionArgs: Array<String>?): Cursor {
        return AddData.getDataBase(context).query(
            DbSett.DB_SETT_TABLE,
            null,
            selection,
            selectionArgs,
            null,
            null,
            orderBy
        )
    }

    /**
     * Writes every field except _id, which autoincrement assigns. The new row id returned by
     * insert is not kept.
     */
    fun add(context: Context, sett: ItemSett) {
        val cv = ContentValues()
        cv.put(DbSett.COLUMN_ID_VEHICLE, sett.idVehicle)
        cv.put(DbSett.COLUMN_TYPE, sett.type.value)
        cv.put(DbSett.COLUMN_PLACE, sett.place.value)
        cv.put(DbSett.COLUMN_POSITION, sett.position)
        cv.put(DbSett.COLUMN_UPDATED, sett.updated)
        cv.put(DbSett.COLUMN_VALUE, sett.value)
        AddData.getDataBase(context).insert(DbSett.DB_SETT_TABLE, null, cv)
    }

    /**
     * Overwrites all six data columns of the row whose _id equals sett.id. If no row has that id,
     * nothing changes.
     */
    fun update(context: Context, sett: ItemSett) {
        val values = ContentValues()
        values.put(DbSett.COLUMN_ID_VEHICLE, sett.idVehicle)
        values.put(DbSett.COLUMN_TYPE, sett.type.value)
        values.put(DbSett.COLUMN_PLACE, sett.place.value)
        values.put(DbSett.COLUMN_POSITION, sett.position)
        values.put(DbSett.COLUMN_UPDATED, sett.updated)
        values.put(DbSett.COLUMN_VALUE, sett.value)
        val where = "${DbSett.COLUMN_ID} = ${sett.id}"
        AddData.getDataBase(context)
            .update(DbSett.DB_SETT_TABLE, values, where, null)
    }


    fun delete(context: Context, sett: ItemSett) {
        val where = "${DbSett.COLUMN_ID} = ${sett.id}"
        AddData.getDataBase(context).delete(DbSett.DB_SETT_TABLE, where, null)
    }

    /**
     * Removing the table's entry from sqlite_sequence makes new autoincrement ids start again from
     * 1.
     */
    fun deleteAll(context: Context) {
        AddData.getDataBase(context).delete(DbSett.DB_SETT_TABLE, null, null)
        // Reset the autoincrement value for the table
        AddData.getDataBase(context).delete("sqlite_sequence", "name = '" + DbSett.DB_SETT_TABLE + "'", null)
    }
}
