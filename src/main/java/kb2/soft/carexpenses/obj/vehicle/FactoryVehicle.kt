package kb2.soft.carexpenses.obj.vehicle

import android.content.Context

import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.obj.ItemVeh

/**
 * Vehicle lists for the Kotlin code, read through AddData.db and ItemVeh.
 */
object FactoryVehicle {

	/** Every vehicle in _id order, read without images. */
	@JvmStatic
	fun getVehicles(context: Context): List<ItemVeh> {
		val vehicles = ArrayList<ItemVeh>()
		// getDataBase creates AddData.db when it is still missing.
		AddData.getDataBase(context)
		AddData.openDB()
		val c = AddData.db.getVehAll()
		while (c.moveToNext()) {
			val veh = ItemVeh()
			veh.readSimple(c)
			vehicles.add(veh)
		}
		c.close()
		AddData.closeDB()
		return vehicles
	}

	/** The current vehicle: the very object AddData.CURRENT_VEH holds, so changes to it stay. */
	@JvmStatic
	fun getCurrentVeh(context: Context): ItemVeh {
		return AddData.CURRENT_VEH
	}
}
