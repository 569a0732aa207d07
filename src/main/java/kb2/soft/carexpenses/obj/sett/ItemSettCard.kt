package kb2.soft.carexpenses.obj.sett

import android.content.Context

import kb2.soft.carexpenses.R

/** A card and the period of the statistics it shows, a stage of CalcExp (0 the whole time). */
class ItemSettCard(var period: Int) {
    fun getPeriodTitle(context: Context): String = context.resources.getStringArray(R.array.stat_period_array)[period]
}
