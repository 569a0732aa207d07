package kb2.soft.carexpenses.obj.category

import android.content.Context

import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.obj.ItemCat

/**
 * Category lists for the Kotlin code, read through AddData.db and ItemCat.
 */
object FactoryCategory {

	/** Every category in _id order. */
	@JvmStatic
	fun getAll(context: Context): List<ItemCat> {
		val categories = ArrayList<ItemCat>()
		// getDataBase creates AddData.db when it is still missing.
		AddData.getDataBase(context)
		AddData.openDB()
		val c = AddData.db.getCatSorted("_id")
		while (c.moveToNext()) {
			val cat = ItemCat()
			cat.readSimple(c)
			categories.add(cat)
		}
		c.close()
		AddData.closeDB()
		return categories
	}
}
