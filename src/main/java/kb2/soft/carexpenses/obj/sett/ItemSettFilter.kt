package kb2.soft.carexpenses.obj.sett

import android.content.Context

import kb2.soft.carexpenses.obj.menu.Place

/**
 * The values a list shows: category ids, or record marks at the refill places. Its text is the
 * values joined by commas. A void filter, one never set, lets every value through.
 */
class ItemSettFilter @JvmOverloads constructor(context: Context? = null, place: Place = Place.NONE, vehicleId: Int = 0) :
    ItemSett(context, SettType.FILTER, place, 0) {
    var categoriesFilter: MutableList<Int> = mutableListOf()

    override var value: String
        get() = categoriesFilter.joinToString(",")
        set(data) {
            categoriesFilter = data.split(",").filter { it.isNotEmpty() }.map { it.toInt() }.toMutableList()
        }

    val isVoid: Boolean
        get() = categoriesFilter.isEmpty()

    init {
        idVehicle = vehicleId
    }

    /** Every value the place offers (DbSett.getValues). */
    fun initDefaultValue() {
        categoriesFilter = DbSett.getValues(context!!, place).toMutableList()
    }

    fun getFilterCategories(): List<Int> = categoriesFilter

    /** Whether the filter was loaded or changed since the last call. */
    fun needUpdateFilter(): Boolean {
        val need = needUpdate
        needUpdate = false
        return need
    }

    fun checkMarkIncluding(mark: Int): Boolean = isVoid || categoriesFilter.contains(mark)
}
