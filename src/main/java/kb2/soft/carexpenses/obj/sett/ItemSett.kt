package kb2.soft.carexpenses.obj.sett

import android.content.Context
import android.database.Cursor

import kb2.soft.carexpenses.obj.menu.Place

/**
 * A setting of one kind for a place of the program and a position there, for one vehicle or for
 * all (idVehicle 0): a row of sett_table. value holds the setting as text, the same text the
 * preferences keep for the settings AppSett holds. add and update need the context.
 */
open class ItemSett(val context: Context?, var type: SettType, var place: Place, var position: Int) {
    var id = 0
    var idVehicle = 0
    var updated = 0
    open var value = ""
    /** Set when the setting is loaded or its text changes; the screen showing it clears it. */
    protected var needUpdate = false

    val settString: String
        get() = value

    fun setNeedUpdated() {
        needUpdate = true
    }

    fun parseSettString(data: String) {
        if (data != value) needUpdate = true
        value = data
    }

    /** The columns in sett_table's order; the type stays the one of the class. */
    fun readSimple(cursor: Cursor) {
        id = cursor.getInt(0)
        idVehicle = cursor.getInt(1)
        place = Place.NONE.forValue(cursor.getInt(3))
        position = cursor.getInt(4)
        updated = cursor.getInt(5)
        value = cursor.getString(6)
    }

    fun readFull(cursor: Cursor) = readSimple(cursor)

    fun add() = FactorySett.add(context!!, this)

    fun update() = FactorySett.update(context!!, this)
}
