package kb2.soft.carexpenses.obj.expense

import android.content.Context

import java.util.Collections

import kb2.soft.carexpenses.common.AddData
import kb2.soft.carexpenses.obj.ItemExp
import kb2.soft.carexpenses.obj.ItemRefill

/**
 * Expense lists for the statistics, read through AddData.db and ItemExp.
 */
object FactoryExpense {

	/**
	 * The expenses that match selection, in orderBy order (which may end in a limit). full reads
	 * them with their patterns and parts (initFields), without images.
	 */
	@JvmStatic
	fun getFilteredSorted(context: Context, orderBy: String, selection: String, selectionArgs: Array<String>, full: Boolean): MutableList<ItemExp> {
		val expenses = ArrayList<ItemExp>()
		// getDataBase creates AddData.db when it is still missing.
		AddData.getDataBase(context)
		AddData.openDB()
		val c = AddData.db.getExpFilteredSorted(orderBy, selection, *selectionArgs)
		while (c.moveToNext()) {
			val exp = ItemExp()
			if (full) exp.readFullWithoutImages(c) else exp.readSimple(c)
			expenses.add(exp)
		}
		c.close()
		AddData.closeDB()
		return expenses
	}

	/**
	 * The vehicle's expenses and refills in one list by date, then mileage. A refill comes as an
	 * ItemExp with IS_FUEL 1, its volume, price and mark in FUEL_*, its cost in TOTAL_COSTPART and
	 * the refill pattern in EXPPAT_LIST.
	 */
	@JvmStatic
	fun getWithRefill(context: Context, vehicleId: Int, full: Boolean): List<ItemExp> {
		val expenses = getFilteredSorted(context, "date,mileage", "id_vehicle=?", arrayOf(vehicleId.toString()), full)
		AddData.openDB()
		val c = AddData.db.getFuelFilteredSorted("date,mileage", "id_vehicle=?", vehicleId.toString())
		while (c.moveToNext()) {
			val refill = ItemRefill()
			refill.readSimple(c)
			val exp = ItemExp(context)
			exp.ID = refill.ID
			exp.ID_VEHICLE = refill.ID_VEHICLE
			exp.DATE = refill.DATE
			exp.MILEAGE = refill.MILEAGE
			exp.NOTE = refill.NOTE
			exp.TOTAL_COSTPART = refill.COST
			exp.FUEL_VOLUME = refill.VOLUME
			exp.FUEL_VOLUMECOST = refill.VOLUMECOST
			exp.FUEL_MARK = refill.MARK
			exp.IS_FUEL = 1
			// Sets DATE_CALENDAR and TOTAL_COST and adds the refill pattern.
			exp.initFields(context)
			expenses.add(exp)
		}
		c.close()
		AddData.closeDB()
		Collections.sort(expenses, ItemExp.getMileageDateComparator())
		return expenses
	}
}
