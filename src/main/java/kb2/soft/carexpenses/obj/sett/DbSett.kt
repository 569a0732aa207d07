/*
 * Defines the settings table, which holds one row per vehicle, setting type, place and position
 * with a text value, and issues the SQL that creates, drops and migrates it. It also holds pure
 * per-Place lookups that decide which toolbar options a screen offers. existFilterOption combines
 * the vehicle and category predicates, and existOptions combines every option predicate. getValues
 * and getTitles build two parallel lists for a chooser: both come either from the same
 * enabled-mark resource flags or from the same category list, so the title at index k labels the
 * value at index k.
 */
package kb2.soft.carexpenses.obj.sett

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import kb2.soft.carexpenses.R
import kb2.soft.carexpenses.obj.category.FactoryCategory
import kb2.soft.carexpenses.obj.menu.Place
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle

object DbSett {
    internal const val DB_SETT_TABLE = "sett_table"
    internal const val COLUMN_ID = "_id"
    internal const val COLUMN_POSITION = "position"
    internal const val COLUMN_VALUE = "value"
    internal const val COLUMN_UPDATED = "updated"
    internal const val COLUMN_ID_VEHICLE = "id_vehicle"
    internal const val COLUMN_TYPE = "type"
    internal const val COLUMN_PLACE = "place"

    /**
     * Every column except _id has a default, so an insert may omit any of them. An id_vehicle of 0
     * is the value that FactorySett queries match alongside a specific vehicle id.
     */
    private const val DB_SETT_FIELDS =
        "$COLUMN_ID integer primary key autoincrement, $COLUMN_ID_VEHICLE integer default 0, $COLUMN_TYPE integer default 0, $COLUMN_PLACE integer default 0, $COLUMN_POSITION integer default 0, $COLUMN_UPDATED integer default 0, $COLUMN_VALUE text default ''"

    private const val DB_SETT_CREATE = "create table $DB_SETT_TABLE($DB_SETT_FIELDS);"

    /**
     * Uses the same field list as the real table, so onUpgrade_23 can copy rows out and back
     * without any conversion.
     */
    private const val DB_CREATE_TEMP = "create table temp_table($DB_SETT_FIELDS);"

    /**
     * Plain drop with no existence check, so the table must already exist when this runs.
     */
    fun onDrop(db: SQLiteDatabase) {
        db.execSQL("drop table $DB_SETT_TABLE;")
    }

    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DB_SETT_CREATE)
    }

    /**
     * Offers the vehicle filter on the five listed places only when more than one vehicle is
     * stored. Each call reads the vehicle list again.
     */
    fun existVehicleFilter(context: Context, place: Place): Boolean {
        return when (place) {
            Place.F_MENU_PATTERNS, Place.F_SUB_PATTERNS_AT_CATEGORY, Place.F_MENU_NOTES, Place.F_MENU_PARTS_ALL, Place.F_MENU_PARTS_USED -> FactoryVehicle.getVehicles(context).size > 1
            else -> false
        }
    }

    fun existCategoryFilter(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_EXPENSES_AT_HOME, Place.F_SUB_REFILLS_AT_HOME, Place.F_SUB_EVENTS_AT_HOME,
            Place.F_MENU_REFILLS, Place.F_MENU_EVENTS, Place.F_SUB_EXPENSES_AT_REPORT -> true
            else -> false
        }
    }

    /**
     * Returns false for the listed fragment places and true for every other place, including tab
     * and card places and any place not named here.
     */
    fun needUpdateToolbarAtCreating(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_EXPENSES_AT_HOME, Place.F_SUB_REFILLS_AT_HOME, Place.F_MENU_EXPENSES_PROFIT, Place.F_MENU_EXPENSES_NONPROFIT, Place.F_MENU_REFILLS, Place.F_MENU_EVENTS, Place.F_MENU_PARTS_ALL, Place.F_MENU_NOTES,Place.F_SUB_EXPENSES_AT_STAT, Place.F_MENU_PATTERNS, Place.F_MENU_PARTS_USED, Place.F_SUB_EXPENSES_AT_PART, Place.F_SUB_PATTERNS_AT_CATEGORY, Place.F_SUB_EXPENSES_AT_PAT, Place.F_SUB_EXPENSES_AT_REPORT, Place.F_SUB_EXPENSES_AT_FUEL_PATTERN, Place.F_SUB_EXPENSES_AT_SEARCH ,Place.F_SUB_EVENTS_AT_HOME-> false
            else -> true
        }
    }

    /**
     * Applies only to the two events places and defers to existCategoryFilter. Both places are in
     * that list, so the result is currently true for them, and removing a place from the category
     * list turns this off as well.
     */
    fun existCategoryUnsettedFilter(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_EVENTS_AT_HOME, Place.F_MENU_EVENTS -> existCategoryFilter(place)
            else -> false
        }
    }

    /**
     * Date filtering is offered on the expense and refill list places, and on none of the events,
     * notes, parts or patterns places.
     */
    fun existDateFilter(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_EXPENSES_AT_HOME, Place.F_SUB_REFILLS_AT_HOME, Place.F_MENU_EXPENSES_PROFIT, Place.F_MENU_EXPENSES_NONPROFIT, Place.F_MENU_REFILLS, Place.F_SUB_EXPENSES_AT_STAT, Place.F_SUB_EXPENSES_AT_PART, Place.F_SUB_EXPENSES_AT_PAT, Place.F_SUB_EXPENSES_AT_REPORT, Place.F_SUB_EXPENSES_AT_FUEL_PATTERN, Place.F_SUB_EXPENSES_AT_SEARCH -> true
            else -> false
        }
    }

    fun existSortOption(place: Place): Boolean {
        return when (place) {
            Place.F_MENU_EVENTS, Place.F_SUB_EVENTS_AT_HOME, Place.F_MENU_PATTERNS, Place.F_MENU_PARTS_ALL, Place.F_MENU_PARTS_USED, Place.F_MENU_NOTES -> true
            else -> false
        }
    }

    fun existSearchOption(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_EXPENSES_AT_HOME -> true
            else -> false
        }
    }

    fun existInfoOption(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_EXPENSES_AT_HOME, Place.F_MENU_EXPENSES_PROFIT, Place.F_MENU_EXPENSES_NONPROFIT, Place.F_SUB_EXPENSES_AT_STAT, Place.F_SUB_EXPENSES_AT_PART, Place.F_SUB_EXPENSES_AT_PAT, Place.F_SUB_EXPENSES_AT_FUEL_PATTERN,Place.F_SUB_EXPENSES_AT_REPORT,Place.F_SUB_EXPENSES_AT_SEARCH -> true
            else -> false
        }
    }

    /**
     * The five tab places are forced to false. Every other place falls back to the creation-time
     * rule.
     */
    fun needUpdateToolbar(place: Place): Boolean {
         return when (place) {
           Place.T_MENU_STAT_EXP,Place.T_MENU_HOME_EXP,Place.T_MENU_HOME_FUEL,Place.T_MENU_STAT_FUEL,Place.T_MENU_PARTS -> false
            else -> needUpdateToolbarAtCreating(place = place)
        }
    }

    /**
     * Private because existOptions is its only caller in this object.
     */
    private fun existPeriod(place: Place): Boolean {
        return when (place) {
            Place.T_MENU_STAT_EXP, Place.T_MENU_CHART_FUEL -> true
            else -> false
        }
    }

    /**
     * The tank option belongs to the two refill list places. Its tab counterpart below applies to
     * the fuel statistics tab.
     */
    fun existTankOption(place: Place): Boolean {
        return when (place) {
            Place.F_SUB_REFILLS_AT_HOME, Place.F_MENU_REFILLS -> true
            else -> false
        }
    }

    fun existTabTankOption(place: Place): Boolean {
        return when (place) {
            Place.T_MENU_STAT_FUEL -> true
            else -> false
        }
    }

    fun existFilterOption(context: Context, place: Place): Boolean {
        return existVehicleFilter(context, place) || existCategoryFilter(place)
    }

    /**
     * True when any of the seven predicates holds. Evaluation short-circuits, so the vehicle list
     * is read only when search and info are both false.
     */
    fun existOptions(context: Context, place: Place): Boolean {
        return existSearchOption(place) || existInfoOption(place) || existFilterOption(context, place) || existSortOption(place) || existTankOption(place) || existTabTankOption(place) || existPeriod(place)
    }

    /**
     * For refill places, returns the indices whose enabled flag equals 1. For example, enabled
     * flags [1,0,1] give [0,2]. Every other place returns the id of each category in getAll order.
     */
    fun getValues(context: Context, place: Place): List<Int> {
        val values: MutableList<Int> = mutableListOf()
        when (place) {
            Place.F_SUB_REFILLS_AT_HOME, Place.F_MENU_REFILLS -> for ((index, value) in context.resources.getIntArray(R.array.data_mark_enabled_array).withIndex())
                if (value == 1) values.add(index)
            else -> FactoryCategory.getAll(context).forEach {
                values.add(it.id)
            }
        }
        return values
    }

    /**
     * Mirrors getValues: refill places keep the mark titles whose enabled flag is 1, and other
     * places take category titles in the same getAll order. The mark array needs at least five
     * entries, and the enabled array needs at least as many entries as the titles.
     */
    fun getTitles(context: Context, place: Place): List<String> {
        val categoryTitles: MutableList<String> = mutableListOf()
        val resultTitles: MutableList<String> = mutableListOf()
        when (place) {
            Place.F_SUB_REFILLS_AT_HOME, Place.F_MENU_REFILLS -> {
                categoryTitles.addAll(context.resources.getStringArray(R.array.data_mark_array))
                val enabled = context.resources.getIntArray(R.array.data_mark_enabled_array)
                val mileage = context.resources.getString(R.string.mileage).lowercase()
                // The fifth title gets the lowercased mileage word in parentheses before
                // filtering, so this suffix disappears if that entry is disabled.
                categoryTitles[4] = categoryTitles[4] + " (" + mileage + ")"
                for ((index, title) in categoryTitles.withIndex()) {
                    if (enabled[index] == 1) resultTitles.add(title)
                }
            }
            else -> FactoryCategory.getAll(context).forEach {
                resultTitles.add(it.title)
            }
        }
        return resultTitles
    }

    /**
     * Returns the constant's name for seven tab and card places. Any other place yields a fallback
     * string that embeds the place's string form.
     */
    fun getScreenNamePrefix(place: Place): String {
        return when (place) {
            Place.T_MENU_STAT_FUEL -> "T_MENU_STAT_FUEL"
            Place.T_MENU_HOME_FUEL -> "T_MENU_HOME_FUEL"
            Place.T_MENU_STAT_EXP -> "T_MENU_STAT_EXP"
            Place.T_MENU_HOME_EXP -> "T_MENU_HOME_EXP"
            Place.T_MENU_PARTS -> "T_MENU_PARTS"
            Place.C_SUB_HOME_EXP -> "C_SUB_HOME_EXP"
            Place.C_SUB_HOME_FUEL -> "C_SUB_HOME_FUEL"
            else -> "Undefined_Screen_Name_For_Place_$place"
        }
    }

    fun onUpgrade_23(db: SQLiteDatabase) {
        // Recreates the table through a temporary copy to add the id_vehicle column
        db.execSQL(DB_CREATE_TEMP)
        // The old table has no id_vehicle column, so it is left out here and the temp table fills
        // it with its default of 0.
        db.execSQL("insert into temp_table (_id,$COLUMN_TYPE,$COLUMN_PLACE,$COLUMN_POSITION,$COLUMN_UPDATED,$COLUMN_VALUE) select _id,$COLUMN_TYPE,$COLUMN_PLACE,$COLUMN_POSITION,$COLUMN_UPDATED,$COLUMN_VALUE from $DB_SETT_TABLE;")
        db.execSQL("drop table $DB_SETT_TABLE;")
        // Recreated from the current field list, which includes id_vehicle.
        db.execSQL("create table $DB_SETT_TABLE($DB_SETT_FIELDS);")
        // Copies the explicit _id values back, so row ids are preserved across the migration.
        db.execSQL("insert into $DB_SETT_TABLE (_id,$COLUMN_ID_VEHICLE,$COLUMN_TYPE,$COLUMN_PLACE,$COLUMN_POSITION,$COLUMN_UPDATED,$COLUMN_VALUE) select _id,$COLUMN_ID_VEHICLE,$COLUMN_TYPE,$COLUMN_PLACE,$COLUMN_POSITION,$COLUMN_UPDATED,$COLUMN_VALUE from temp_table;")
        // Dropped last, which leaves the name free for the next migration that uses it.
        db.execSQL("drop table temp_table;")
    }
}
