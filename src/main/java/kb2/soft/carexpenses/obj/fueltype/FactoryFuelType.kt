package kb2.soft.carexpenses.obj.fueltype

import android.content.Context

import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.obj.ItemFuelType

/**
 * Fuel types for the statistics, read through ItemFuelType.
 */
object FactoryFuelType {

	/** The fuel type with this _id, or null when there is none. */
	@JvmStatic
	fun get(context: Context, id: Int): ItemFuelType? {
		var fuelType: ItemFuelType? = null
		val db = AddData.getDataBase(context)
		AddData.openDB()
		val c = db.query(DbFuelType.DB_FUELTYPE_TABLE, null, "_id=?", arrayOf(id.toString()), null, null, null)
		if (c.moveToFirst()) {
			fuelType = ItemFuelType()
			fuelType.readSimple(c)
		}
		c.close()
		AddData.closeDB()
		return fuelType
	}
}
