package kb2.soft.carexpenses.obj.menu

/**
 * The places of the program: screens (T_), cards (C_), lists (F_MENU_) and lists inside another
 * screen (F_SUB_). value is what sett_table.place and menu_table.action store.
 */
enum class Place(val value: Int) {
	NONE(0),
	T_MENU_CHART_EXP(110),
	T_MENU_CHART_FUEL(111),
	T_MENU_HOME_EXP(112),
	T_MENU_HOME_FUEL(113),
	T_MENU_STAT_EXP(114),
	T_MENU_STAT_FUEL(115),
	T_MENU_PARTS(116),
	C_SUB_HOME_EXP(120),
	C_SUB_HOME_FUEL(121),
	F_MENU_VEHICLES(10),
	F_MENU_FUEL_TYPES(11),
	F_MENU_MONEY_TYPES(12),
	F_MENU_CATEGORIES(13),
	F_MENU_PATTERNS(14),
	F_MENU_REPORT_EXP(15),
	F_SUB_EXPENSES_AT_SEARCH(96),
	F_SUB_EXPENSES_AT_STAT(97),
	F_SUB_EXPENSES_AT_HOME(91),
	F_SUB_REFILLS_AT_HOME(92),
	F_SUB_EVENTS_AT_HOME(90),
	F_MENU_EXPENSES_NONPROFIT(21),
	F_MENU_EXPENSES_PROFIT(22),
	F_MENU_NOTES(23),
	F_MENU_REFILLS(24),
	F_MENU_PARTS_ALL(25),
	F_MENU_PARTS_USED(26),
	F_SUB_PATTERNS_AT_CATEGORY(93),
	F_SUB_EXPENSES_AT_PART(94),
	F_SUB_EXPENSES_AT_PAT(98),
	F_MENU_EVENTS(30),
	F_SUB_EXPENSES_AT_FUEL_PATTERN(99),
	F_SUB_EXPENSES_AT_REPORT(95);

	/** The place stored as value; NONE for a value no place has. */
	fun forValue(value: Int): Place = entries.firstOrNull { it.value == value } ?: NONE
}
