package kb2.soft.carexpenses.obj.pattern

import android.content.Context

import kb2.soft.carexpenses.common.AddData

/**
 * Patterns for the statistics.
 */
object FactoryPattern {

	/** _id of the refill pattern, which every refill belongs to (AddData.ID_PATTERN_FUEL). */
	@JvmStatic
	fun getPatternRefillId(context: Context): Int {
		return AddData.ID_PATTERN_FUEL
	}
}
