package kb2.soft.carexpenses.obj.sett

/** The kind of a setting: the value of sett_table's type column. */
enum class SettType(val value: Int) {
    CARDS(1),
    FILTER(2),
    REMINDER(3)
}
