package kb2.soft.carexpenses.obj.sett

import android.content.Context

import kb2.soft.carexpenses.obj.menu.Place

/**
 * The cards of a page: the home page of expenses or refills, or a page of their statistics. Its
 * text is the cards' periods joined by commas. A page with no card gets the default one.
 */
class ItemSettCards @JvmOverloads constructor(context: Context? = null, place: Place = Place.NONE, position: Int = 0) :
    ItemSett(context, SettType.CARDS, place, position) {
    var cards: MutableList<ItemSettCard> = mutableListOf()

    override var value: String
        get() = cards.joinToString(",") { it.period.toString() }
        set(data) {
            cards = data.split(",").filter { it.isNotEmpty() }.map { ItemSettCard(it.toInt()) }.toMutableList()
        }

    val isVoid: Boolean
        get() = cards.isEmpty()

    /** One card over the period numbered as the position; store also adds it as a new row. */
    fun initDefaultValue(store: Boolean) {
        cards = mutableListOf(ItemSettCard(position))
        if (store) add()
    }

    fun parseSettHomeString(data: String, kind: Int) = parseSettStatString(data, kind, 0)

    /** kind: 0 home expenses, 1 home refills, 2 expense statistics, 3 refill statistics. */
    fun parseSettStatString(data: String, kind: Int, index: Int) {
        place = KIND_PLACES[kind]
        position = index
        parseSettString(data)
        if (isVoid) initDefaultValue(false)
    }

    fun getSettHomeString(): String = value

    fun getSettStatString(): String = value

    companion object {
        private val KIND_PLACES = arrayOf(Place.T_MENU_HOME_EXP, Place.T_MENU_HOME_FUEL, Place.T_MENU_STAT_EXP, Place.T_MENU_STAT_FUEL)
    }
}
