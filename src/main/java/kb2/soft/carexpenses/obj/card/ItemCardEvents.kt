package kb2.soft.carexpenses.obj.card

import android.content.Context

import kb2.soft.carexpenses.R

/**
 * A card of the events (AddData.cardEvents): param says which events it selects, startDate the
 * days ahead it covers. PARAM_COMING selects the events due within startDate days, those already
 * due included.
 */
class ItemCardEvents(val param: Int, val startDate: Int) {
    fun getCaption(context: Context): String = context.getString(R.string.events_card_coming, startDate)

    companion object {
        const val PARAM_COMING = 0
    }
}
