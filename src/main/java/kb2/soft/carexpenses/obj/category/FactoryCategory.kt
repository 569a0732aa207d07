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

	/**
	 * The categories AddData.CATS holds, in that order, which is the order of the category
	 * indexes in the statistics (ItemExp.defineCatI). They are read when AddData.CATS is empty;
	 * AddData.recalc reads them again.
	 */
	@JvmStatic
	fun getCategories(context: Context): List<ItemCat> {
		if (AddData.CATS == null) {
			AddData.CATS = getAll(context).toTypedArray()
			AddData.CAT_CNT = AddData.CATS.size
		}
		return AddData.CATS.asList().subList(0, AddData.CAT_CNT)
	}
}
