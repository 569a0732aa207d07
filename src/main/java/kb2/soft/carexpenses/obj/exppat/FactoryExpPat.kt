package kb2.soft.carexpenses.obj.exppat

import android.content.Context

import kb2.soft.carexpenses.common.AddData

/**
 * Expense pattern rows for the statistics, through AddData.db.
 */
object FactoryExpPat {

	/** Deletes the pattern rows of the expense; 0 removes the rows that belong to no expense. */
	@JvmStatic
	fun deleteExpPatForExp(context: Context, expenseId: Int) {
		AddData.getDataBase(context)
		AddData.openDB()
		AddData.db.deleteExpPatForExp(expenseId.toLong())
		AddData.closeDB()
	}
}
