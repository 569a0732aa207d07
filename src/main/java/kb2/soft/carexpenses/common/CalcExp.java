/*
 * Builds cost statistics for the current vehicle. Create loads its expenses and refills, predicts
 * mileage for entries without one, appends a virtual waypoint entry, and then lays every expense
 * onto a per-day array. That array runs from the first to the last relevant date, and each day
 * carries an interpolated mileage. getStageData and getReportData walk that array for a chosen
 * period, total costs by category and by kind (expense, fuel, income), derive mileage at the
 * period edges, and compute per-day, per-distance, monthly and yearly averages. Create must run
 * before either query, since both read DAYS, EXPS, DAY_CNT and MONTH_CNT, which it sets. Along the
 * way it also writes shared fuel statistics in AddData.calcFuel and the current vehicle's last
 * mileage and date.
 */
package kb2.soft.carexpenses.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kb2.soft.carexpenses.obj.DataDay;
import kb2.soft.carexpenses.obj.DataStatExp;
import kb2.soft.carexpenses.obj.category.FactoryCategory;
import kb2.soft.carexpenses.obj.expense.FactoryExpense;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.exppat.FactoryExpPat;
import kb2.soft.carexpenses.obj.ItemExpPat;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.pattern.FactoryPattern;
import kb2.soft.carexpenses.obj.sett.FactorySett;
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilExp;

public class CalcExp {
	/**
	 * One entry per calendar day from ALL_FIRST_DATE to ALL_LAST_DATE inclusive, built in Create;
	 * each day holds its date, period flags, mileage and, per category, positions in EXPS of the
	 * expenses filed on it.
	 */
	private DataDay[] DAYS;

	/**
	 * Overall range results filled by calcDays: first and last dates and mileages across expenses,
	 * widened by the vehicle's buy, sell and last-known values, plus the last date that carried a
	 * mileage.
	 */
	public Calendar ALL_FIRST_DATE_CALENDAR = Calendar.getInstance();
	public Calendar ALL_LAST_DATE_CALENDAR = Calendar.getInstance();
	public int ALL_LAST_DATE = 0;
	public int ALL_FIRST_DATE = 0;
	public int ALL_FIRST_MILEAGE = 0;
	public int ALL_LAST_MILEAGE = 0;
	public int ALL_LAST_DATE_WITH_MILEAGE = 0;

	/**
	 * Expenses and refills of the current vehicle plus an optional virtual waypoint entry, sorted
	 * at the end of prepareExps; day lists and STAT_I refer to positions in this list, so its
	 * order must stay fixed after Create.
	 */
	public ArrayList<ItemExp> EXPS = new ArrayList<ItemExp>();

	/**
	 * Period boundaries set by calcStageDates; each pair is used as a half-open range [start, end)
	 * when Create flags days as this or last month or year.
	 */
	private int date_now = 0;
	private int date_tm = 0;
	private int date_lm = 0;
	private int date_ty = 0;
	private int date_ly = 0;
	private int date_ty_fin = 0;
	private int date_tm_fin = 0;

	/**
	 * DAY_CNT is the inclusive number of days in the range and sizes DAYS; MONTH_CNT is DAY_CNT /
	 * 30.4, floored at 1, and divides totals for the monthly and yearly figures.
	 */
	private int DAY_CNT = 0;
	private int MILEAGE_CNT = 0;
	private float MIL_PER_DAY = 0;
	private float MONTH_CNT = 0;

	/**
	 * Loads the vehicle's expenses into EXPS. When mileage prediction is enabled, it links each
	 * entry without mileage to the nearest earlier and later entries that have both mileage and
	 * date, by their positions in EXPS. Those positions hold only in load order, so the links are
	 * used before the final sort.
	 */
	private void prepareExps(Context context) {
		FactoryExpPat.deleteExpPatForExp(context, 0);

		// Set while entries without mileage wait for the next entry with mileage to become their
		// upper anchor; lastIndexWithMileage is the position of the latest entry having both
		// mileage and date, or -1 before any.
		boolean pending_without_mileage = false;
		int lastIndexWithMileage = -1;
		for (ItemExp itemexp : FactoryExpense.getWithRefill(context,
				FactoryVehicle.getCurrentVeh(context).ID, true)) {

			// Pattern lists are prepared here only for entries whose IS_FUEL is 0.
			if (itemexp.IS_FUEL == 0) {
				itemexp.findPats();
				itemexp.initPats();
			}
			// Keeps the shared last mileage at the highest mileage seen;
			// ImplementCalcExpFromWaypoint compares the vehicle's mileage against it.
			if (itemexp.MILEAGE > AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_last)
				AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_last = itemexp.MILEAGE;
			if (AppSett.exp_to_predicate_mileage) {
				// An entry is an anchor only with both mileage and date; size() is read before the
				// add below, so it equals the position this entry will take.
				if (itemexp.MILEAGE > 0 && itemexp.DATE > 0) {
					lastIndexWithMileage = EXPS.size();
					if (pending_without_mileage) {
						// Walks back from the newest stored entry, linking each trailing entry
						// without mileage and without a next anchor to this position, and stops at
						// the first entry with mileage or an already linked one. Example: position
						// 3 has mileage, 4 and 5 do not, and this entry lands at 6, so 5 and 4 get
						// NEXT 6 and the loop stops at 3. Position 0 is never visited, because j
						// stays above 0.
						for (int j = EXPS.size() - 1; j > 0; j--) {
							if (EXPS.get(j).MILEAGE == 0
									&& EXPS.get(j).NEXT_ID_EXP_WITH_DM == -1) {
								EXPS.get(j).NEXT_ID_EXP_WITH_DM = lastIndexWithMileage;
							} else {
								break;
							}
						}
						pending_without_mileage = false;
					}
				}
				// The back link may be -1 when no anchor came before; PredicateMileage then skips
				// the entry.
				if (itemexp.MILEAGE == 0) {
					itemexp.PREVIOUS_ID_EXP_WITH_DM = lastIndexWithMileage;
					pending_without_mileage = true;
				}
			}
			EXPS.add(itemexp);
		}
		// Runs while EXPS is still in load order, because the previous and next links are
		// positions in that order.
		if (AppSett.exp_to_predicate_mileage)
			PredicateMileage();

		ImplementCalcExpFromWaypoint(context);

		// Create's day loop stops scanning at the first expense dated after a day, so it relies on
		// this order.
		Collections.sort(EXPS, ItemExp.getMileageDateComparator());
	}
	
	/**
	 * Fills PREDICATED_MILEAGE for entries without mileage that have an earlier anchor, from their
	 * date and the anchors' mileage and date via UtilExp.getMiddleMileage. Only non-fuel entries
	 * whose value changed are written back with update(), and entries with a negative
	 * PREDICATED_MILEAGE are left alone.
	 */
	private void PredicateMileage() {
		for (int i = 0; i < EXPS.size(); i++) {
			if (EXPS.get(i).PREDICATED_MILEAGE >= 0	&& EXPS.get(i).MILEAGE == 0	&& EXPS.get(i).PREVIOUS_ID_EXP_WITH_DM >= 0) {
				// Both anchors are known and the next one lies later in load order, so the two
				// stored entries are the bounds.
				if(EXPS.get(i).NEXT_ID_EXP_WITH_DM > EXPS.get(i).PREVIOUS_ID_EXP_WITH_DM){
					int MIL = UtilExp.getMiddleMileage(EXPS.get(EXPS.get(i).PREVIOUS_ID_EXP_WITH_DM).MILEAGE, EXPS.get(EXPS.get(i).PREVIOUS_ID_EXP_WITH_DM).DATE, EXPS.get(EXPS.get(i).NEXT_ID_EXP_WITH_DM).MILEAGE,	EXPS.get(EXPS.get(i).NEXT_ID_EXP_WITH_DM).DATE, EXPS.get(i).DATE);				
					if (MIL!=EXPS.get(i).PREDICATED_MILEAGE && EXPS.get(i).IS_FUEL == 0) {
						EXPS.get(i).PREDICATED_MILEAGE = MIL;
						EXPS.get(i).update();
					}
				}
				// With no later anchor, today's date and the shared predicted current mileage
				// serve as the upper bound, but only when that prediction is positive.
				if (EXPS.get(i).NEXT_ID_EXP_WITH_DM == -1 && AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_prediction_now > 0) {
					int MIL = UtilExp.getMiddleMileage(EXPS.get(EXPS.get(i).PREVIOUS_ID_EXP_WITH_DM).MILEAGE, EXPS.get(EXPS.get(i).PREVIOUS_ID_EXP_WITH_DM).DATE, AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_prediction_now,	UtilCalendar.getDate(Calendar.getInstance()), EXPS.get(i).DATE);
					if (MIL!=EXPS.get(i).PREDICATED_MILEAGE && EXPS.get(i).IS_FUEL == 0) {
						EXPS.get(i).PREDICATED_MILEAGE = MIL;
						EXPS.get(i).update();
					}
				}
			}
		}
	}
	
	/**
	 * Appends a virtual refill entry at the vehicle's stored last mileage and date, so that point
	 * takes part in day mileage and range edges. It is added only when both are positive and the
	 * mileage is not below the highest expense mileage. It carries no cost or volume, and
	 * getStageData leaves it out of the item and fuel counts that check VIRTUAL.
	 */
	private void ImplementCalcExpFromWaypoint(Context context) {
		int MILEAGE = FactoryVehicle.getCurrentVeh(context).LAST_MILEAGE;
		int DATE = FactoryVehicle.getCurrentVeh(context).LAST_DATE;
		
		if (MILEAGE > 0 && DATE > 0) {
			if (MILEAGE >= AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_last) {
				ItemExp itemexp = new ItemExp(context);
				// ID derived from the list size: with 7 entries already in EXPS it is 71.
				itemexp.ID = EXPS.size() * 10 + 1;
				itemexp.ID_VEHICLE = FactoryVehicle.getCurrentVeh(context).ID;
				itemexp.VIRTUAL = true;
				itemexp.DATE = DATE;
				itemexp.DATE_CALENDAR = UtilCalendar.getDate(DATE);
				itemexp.MILEAGE = MILEAGE;
				itemexp.IS_FUEL = 1;
				
				itemexp.NAME = "";
				itemexp.NOTE = "";
				itemexp.TOTAL_COSTPART = 0;
				itemexp.TOTAL_COSTWORK = 0;

				itemexp.FUEL_VOLUME = 0;
				itemexp.FUEL_MARK = 1;
				itemexp.FUEL_VOLUMECOST = 0;

				// Linked to the refill pattern so the entry has a first pattern, which Create and
				// getStageData read to find its category.
				ItemExpPat itemexppat = new ItemExpPat(context);
				itemexppat.ID_PATTERN = FactoryPattern.getPatternRefillId(context);
				itemexppat.updatePatInfo();
				itemexp.EXPPAT_LIST.add(itemexppat);
				EXPS.add(itemexp);
			}
		}
	}

	/**
	 * Create calculation for current vehicle
	 */
	public CalcExp Create(Context context) {
		int d = 0, e = 0, i = 0;

		// Period boundaries come first because the day loop below reads them to flag each day.
		calcStageDates();

		Log.i("Service", "Exp recalc calcStageDates finished");

		prepareExps(context);

		Log.i("Service", "Exp recalc expfuel parsed");

		// With no expenses, calcDays is skipped and DAY_CNT stays 0, so later queries find no
		// days.
		if (EXPS.size() > 0) {
			calcDays(context);

			Log.i("Service", "Exp recalc calcDay&Mileage end");

			// One DataDay per day in the range, each initialised with the current category count.
			DAYS = new DataDay[DAY_CNT];
			for (i = 0; i < DAY_CNT; i++) {
				DAYS[i] = new DataDay();
				DAYS[i].init(FactoryCategory.getCategories(context).size());
			}

			// STAT_I records each entry's position in the sorted EXPS, and STAT_CAT_I is the index
			// of the category that matches its first pattern. An entry without patterns gets no
			// category and is never passed to defineCatI or analyzeStatPeriod.
			for (i = 0; i < EXPS.size(); i++) {
				EXPS.get(i).clearStat();
				EXPS.get(i).STAT_I = i;
				for (int c = 0; c < FactoryCategory.getCategories(context).size(); c++) {
					if (EXPS.get(i).EXPPAT_LIST.size() >= 1) {
						if (EXPS.get(i).EXPPAT_LIST.get(0).PAT.ID_CATEGORY == FactoryCategory
								.getCategories(context).get(c).ID) {
							EXPS.get(i).STAT_CAT_I = c;
							EXPS.get(i).defineCatI();
							EXPS.get(i).analyzeStatPeriod();
						}
					}
				}
			}

			Log.i("Service", "Exp recalc exps defineCatI ed");

			// Walks day by day from the first date, carrying the last known mileage (prevMil) and
			// the day index where it was seen (prevDayMil). Each day's date and period flags are
			// set before the break test, so every day gets them even when no expense has been
			// reached.
			Calendar calendar = (Calendar) ALL_FIRST_DATE_CALENDAR.clone();
			int prevMil = ALL_FIRST_MILEAGE;
			int prevDayMil = 0;
			for (d = 0; d < DAY_CNT; d++) {
				for (e = 0; e < EXPS.size(); e++) {
					DAYS[d].date = UtilCalendar.getDate(calendar);
					DAYS[d].stage_al = true;
					if (DAYS[d].date >= date_ly && DAYS[d].date < date_ty) {
						DAYS[d].stage_ly = true;
					}
					if (DAYS[d].date >= date_ty
							&& DAYS[d].date < date_ty_fin) {
						DAYS[d].stage_ty = true;
					}
					if (DAYS[d].date >= date_lm && DAYS[d].date < date_tm) {
						DAYS[d].stage_lm = true;
					}
					if (DAYS[d].date >= date_tm
							&& DAYS[d].date < date_tm_fin) {
						DAYS[d].stage_tm = true;
					}
					// Stops at the first expense dated after this day; the remaining entries are
					// taken to be later too, which depends on the sort done in prepareExps.
					if (DAYS[d].date < EXPS.get(e).DATE) {
						break;
					}
					if (DAYS[d].date == EXPS.get(e).DATE
							&& EXPS.get(e).MILEAGE > 0) {
						// interpolate mileage for the days since the previous known mileage
						int over_days = d - prevDayMil;
						if (over_days > 1) {
							// Example: prevMil 1000 seen on day 0 and an expense of 1400 on day 4
							// give 100 per day, so days 1 to 3 get 1100, 1200 and 1300, and day 4
							// keeps 1400.
							float mil_per_day = (float) (EXPS.get(e).MILEAGE - prevMil)
									/ over_days;
							for (int k = 1; k + prevDayMil < d; k++) {
								DAYS[k + prevDayMil].mileage = Math
										.round(prevMil + (k * mil_per_day));
							}
						}
						prevMil = EXPS.get(e).MILEAGE;
						prevDayMil = d;
					}
					// Days after the latest known mileage keep that value until a later expense
					// with mileage rewrites the gap by interpolation.
					DAYS[d].mileage = prevMil;
				}
				calendar.add(Calendar.DATE, 1);
			}

			Log.i("Service", "Exp recalc days inited");

			// Spread Mileage
			for (i = 0; i < EXPS.size(); i++) {
				// Entries analysed as spread over a mileage span become date spreads by matching
				// the span ends against the days' interpolated mileage; afterwards only
				// STAT_SPREAD_DATE is set.
				if (EXPS.get(i).STAT_SPREAD_MILEAGE) {
					EXPS.get(i).STAT_SPREAD_MILEAGE = false;
					EXPS.get(i).STAT_SPREAD_DATE = true;
					boolean set = false;
					// Scans from the last day back over days whose mileage is not above
					// STAT_FIRST_MILEAGE. The first such day must be on or after the current
					// STAT_FIRST_DAY, and once one is taken, every further, earlier match replaces
					// it.
					for (d = DAY_CNT - 1; d >= 0; d--) {
						if (EXPS.get(i).STAT_FIRST_MILEAGE >= DAYS[d].mileage) {
							if ((!set && DAYS[d].date >= EXPS.get(i).STAT_FIRST_DAY)
									|| (set && DAYS[d].date <= EXPS
											.get(i).STAT_FIRST_DAY)) {
								EXPS.get(i).STAT_FIRST_DAY = DAYS[d].date;
								set = true;
							}
						}
					}
					set = false;
					// Scans forward over days whose mileage exceeds STAT_LAST_MILEAGE. The first
					// match must be before the current STAT_LAST_DAY, and once one is taken, every
					// later match replaces it.
					for (d = 0; d < DAY_CNT; d++) {
						if (EXPS.get(i).STAT_LAST_MILEAGE < DAYS[d].mileage) {
							if ((!set && DAYS[d].date < EXPS.get(i).STAT_LAST_DAY)
									|| (set && DAYS[d].date >= EXPS
											.get(i).STAT_LAST_DAY)) {
								EXPS.get(i).STAT_LAST_DAY = DAYS[d].date;
								set = true;
							}
						}
					}
				}
			}

			Log.i("Service", "Exp recalc days swaped");

			// Files each expense under the days it covers: its own date when not spread, or every
			// day from STAT_FIRST_DAY to STAT_LAST_DAY inclusive when spread. getStageData reads
			// these back per category as EXPS positions.
			for (d = 0; d < DAY_CNT; d++) {
				for (e = 0; e < EXPS.size(); e++) {
					if ((!EXPS.get(e).STAT_SPREAD_DATE && DAYS[d].date == EXPS
							.get(e).DATE)
							|| (EXPS.get(e).STAT_SPREAD_DATE
									&& DAYS[d].date <= EXPS
											.get(e).STAT_LAST_DAY && DAYS[d].date >= EXPS
										.get(e).STAT_FIRST_DAY)) {
						DAYS[d].addExp(EXPS.get(e));
					}
				}
			}

			Log.i("Service", "Exp recalc days spreaded");
		}

		return this;
	}

	/**
	 * Collects items into DataStatExp container for a date period.
	 * @param context context
	 * @param DATE_FROM start period
	 * @param DATE_TO final period
	 * @return DataStatExp
	 */
	public DataStatExp getReportData(Context context, int DATE_FROM, int DATE_TO) {
		// Stage 6 over DATE_FROM to DATE_TO inclusive, without spreading. Categories come from the
		// report filter saved for the current vehicle, not from each category's STAT_INCLUDED
		// flag.
		return getStageData(context, 6, DATE_FROM, DATE_TO,
				false, true, true, FactorySett.getSettFilterForPlace(context,
						Place.F_SUB_EXPENSES_AT_REPORT,
						FactoryVehicle.getCurrentVeh(context).ID).getFilterCategories());
	}

	/**
	 * Unfiltered variant: categories are chosen by STAT_INCLUDED, or all of them when
	 * all_categories is set.
	 */
	public DataStatExp getStageData(Context context, int STAGE, int DATE_FROM,
			int DATE_TO, boolean spread_exps, boolean all_categories) {
		return getStageData(context, STAGE, DATE_FROM, DATE_TO, spread_exps,
				all_categories, false, null);
	}

	// STAGE: 0 all, 1 last year, 2 this year, 3 last month, 4 this month,
	// 5 monthly average, 6 date period, 7 yearly average
	private DataStatExp getStageData(Context context, int STAGE, int DATE_FROM,
			int DATE_TO, boolean spread_exps, boolean all_categories,
			boolean FILTERED, List<Integer> FILTER_CATEGORIES) {
		Log.i("Calc_Exp", "++getStageData stage[" + STAGE + "]");
		// Totals one period by walking DAYS: each selected day adds the cost of every expense
		// filed under each counted category. Mileage at the period edges is then interpolated and
		// averages are derived. A spread expense shows up on many days, so its ID enters the lists
		// repeatedly until they are deduplicated at the end.
		DataStatExp STAT = new DataStatExp();
		STAT.init(context, FactoryCategory.getCategories(context).size(), STAGE, DATE_FROM,
				DATE_TO, spread_exps, all_categories);
		int i, prevFirstIndex, nextFirstIndex, last_date_mil = -1, first_date_mil = -1;
		STAT.first_date = -1;
		STAT.last_date = -1;

		// For the whole range with spreading, the buy price minus the sell price, times
		// AppSett.profit_is_positive, seeds the total; a buy price of 10000 and a sell price of
		// 6000 with factor 1 start cost_all_sum at 4000.
		if (STAGE == 0 && spread_exps
				&& FactoryVehicle.getCurrentVeh(context).BUY_PRICE > 0
				&& FactoryVehicle.getCurrentVeh(context).SELL_PRICE > 0) {
			STAT.cost_all_sum = AppSett.profit_is_positive * (FactoryVehicle.getCurrentVeh(context).BUY_PRICE - FactoryVehicle
					.getCurrentVeh(context).SELL_PRICE);
		}
		for (i = 0; i < DAY_CNT; i++) {
			// Stages 0, 5 and 7 take every day, stage 6 takes DATE_FROM to DATE_TO inclusive, and
			// stages 1 to 4 use the flags set in Create.
			if (STAGE == 0
					|| STAGE == 5
					|| STAGE == 7
					|| (STAGE == 6 && DAYS[i].date >= DATE_FROM && DAYS[i].date <= DATE_TO)
					|| (STAGE == 2 && DAYS[i].stage_ty)
					|| (STAGE == 4 && DAYS[i].stage_tm)
					|| (STAGE == 1 && DAYS[i].stage_ly)
					|| (STAGE == 3 && DAYS[i].stage_lm)) {
				if (STAT.first_date < 0) {
					STAT.first_date = DAYS[i].date;
				}
				STAT.last_date = DAYS[i].date;
				for (int c = 0; c < FactoryCategory.getCategories(context).size(); c++) {
					// The filter list is read only when FILTERED is true, so the public overload
					// can pass null.
					if ((!FILTERED
							&& (FactoryCategory.getCategories(context).get(c).STAT_INCLUDED == 1 || all_categories))
							|| (FILTERED && FILTER_CATEGORIES
									.contains(FactoryCategory.getCategories(
											context).get(c).ID))) {
						
						for (int e = 0; e < DAYS[i].exp_i[c].size(); e++) {
							int exp_i = DAYS[i].exp_i[c].get(e);
							ItemExp EXPS_EXPENSE = EXPS.get(exp_i);
							// Rechecks that the entry's first pattern belongs to this category
							// before counting it.
							if (EXPS_EXPENSE.EXPPAT_LIST.size()>0&&EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.ID_CATEGORY == FactoryCategory
									.getCategories(context).get(c).ID) {
								boolean NON_SPREAD = !EXPS_EXPENSE.STAT_SPREAD_DATE;
								float FUEL_PART_SUM_FOR_PERIOD = 0;
								float LABOR_SUM_FOR_PERIOD = 0;
								// Without spreading, a spread entry counts its full cost on a
								// single day. That day is its own date, or the day before its date
								// when its pattern's EXPENSE_WHEN is 3; on its other covered days
								// its cost here stays 0.
								if (EXPS_EXPENSE.STAT_SPREAD_DATE) {
									if (!spread_exps) {
										if (EXPS_EXPENSE.DATE == DAYS[i].date	&& EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_WHEN != 3) {
											NON_SPREAD = true;
										}

										if (!NON_SPREAD && i < DAY_CNT - 1	&& DAYS[i + 1].date == EXPS_EXPENSE.DATE	&& EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_WHEN == 3) {
											NON_SPREAD = true;
										}
									}
								}
								
								if (NON_SPREAD) {
									FUEL_PART_SUM_FOR_PERIOD = EXPS_EXPENSE.TOTAL_COSTPART;
									LABOR_SUM_FOR_PERIOD = EXPS_EXPENSE.TOTAL_COSTWORK;

									if (EXPS_EXPENSE.IS_FUEL == 0) {
										STAT.category_id_expenses_list[c].add(EXPS_EXPENSE.ID);
										STAT.all_id_expenses_list.add(EXPS_EXPENSE.ID);
										if (EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_TYPE == 1)
											STAT.all_id_nonprofit_list.add(EXPS_EXPENSE.ID);
										else
											STAT.all_id_profit_list.add(EXPS_EXPENSE.ID);
									} else {
										STAT.category_id_refills_list[c].add(EXPS_EXPENSE.ID);
										STAT.all_id_refills_list.add(EXPS_EXPENSE.ID);
									}
								}
								
								// Each entry adds to stage_count once, on its own date, and the
								// virtual waypoint never does.
								if (EXPS_EXPENSE.DATE == DAYS[i].date && !EXPS_EXPENSE.VIRTUAL)
									STAT.stage_count++;

								// With spreading, a spread entry adds its per-day costs on days
								// after STAT_FIRST_DAY up to STAT_LAST_DAY; on STAT_FIRST_DAY
								// itself its cost stays 0, though its ID is still listed.
								if (spread_exps
										&& EXPS_EXPENSE.STAT_SPREAD_DATE) {
									if (DAYS[i].date > EXPS_EXPENSE.STAT_FIRST_DAY
											&& DAYS[i].date <= EXPS_EXPENSE.STAT_LAST_DAY) {
										FUEL_PART_SUM_FOR_PERIOD = EXPS_EXPENSE.COSTPART_PER_DAY;
										LABOR_SUM_FOR_PERIOD = EXPS_EXPENSE.COSTWORK_PER_DAY;
									}
									if (EXPS_EXPENSE.IS_FUEL == 0) {
										STAT.category_id_expenses_list[c].add(EXPS_EXPENSE.ID);
										STAT.all_id_expenses_list.add(EXPS_EXPENSE.ID);
										if (EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_TYPE == 1)	STAT.all_id_nonprofit_list.add(EXPS_EXPENSE.ID);
										else 														STAT.all_id_profit_list.add(EXPS_EXPENSE.ID);
									} else {
										STAT.category_id_refills_list[c].add(EXPS_EXPENSE.ID);
										STAT.all_id_refills_list.add(EXPS_EXPENSE.ID);
									}
								}
								float TOTAL_COST = FUEL_PART_SUM_FOR_PERIOD	+ LABOR_SUM_FOR_PERIOD;

								STAT.category_cost_sum[c] += TOTAL_COST;
								STAT.cost_all_sum += TOTAL_COST;

								// Max and min over expense-type entries (EXPENSE_TYPE 1); a
								// negative minimum means not yet set, and a zero cost never
								// becomes a minimum.
								if (EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_TYPE == 1) {
									if (TOTAL_COST > STAT.cost_all_max) // all_max
										STAT.cost_all_max = TOTAL_COST;
															// all_min
									if ((TOTAL_COST < STAT.cost_all_min || STAT.cost_all_min < 0) && TOTAL_COST > 0)									STAT.cost_all_min = TOTAL_COST;
								}
								// Non-fuel expense-type entries feed the expense, part and work
								// totals; stage_exp_count again counts an entry only on its own
								// date.
								if (EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.FUEL_INCLUDES != 1
										&& EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_TYPE == 1) {
									if (EXPS_EXPENSE.DATE == DAYS[i].date)
										STAT.stage_exp_count++;
									STAT.cost_exp_sum += TOTAL_COST;
									if (TOTAL_COST > STAT.cost_exp_max) // exp_max
										STAT.cost_exp_max = TOTAL_COST;
																// exp_min
									if ((TOTAL_COST < STAT.cost_exp_min || STAT.cost_exp_min < 0) && TOTAL_COST > 0)									STAT.cost_exp_min = TOTAL_COST;
									
									// part_sum
									STAT.cost_part_sum += FUEL_PART_SUM_FOR_PERIOD;
									if (FUEL_PART_SUM_FOR_PERIOD > STAT.cost_part_max) // part_max						
										STAT.cost_part_max = FUEL_PART_SUM_FOR_PERIOD;
									if ((FUEL_PART_SUM_FOR_PERIOD < STAT.cost_part_min || STAT.cost_part_min < 0) && FUEL_PART_SUM_FOR_PERIOD > 0)	// part_min
										STAT.cost_part_min = FUEL_PART_SUM_FOR_PERIOD;
									
									// labor_sum
									STAT.cost_work_sum += LABOR_SUM_FOR_PERIOD;
									if (LABOR_SUM_FOR_PERIOD > STAT.cost_work_max) // labor_max
										STAT.cost_work_max = LABOR_SUM_FOR_PERIOD;
																// labor_min
									if ((LABOR_SUM_FOR_PERIOD < STAT.cost_work_min || STAT.cost_work_min < 0) && LABOR_SUM_FOR_PERIOD > 0)
										STAT.cost_work_min = LABOR_SUM_FOR_PERIOD;
								} else {
									// Only real fuel entries count here. The fuel cost uses the
									// entry's full TOTAL_COST, not the period share, and is added
									// only when the volume is positive.
									if (EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.FUEL_INCLUDES == 1	&& !EXPS_EXPENSE.VIRTUAL) {
										STAT.stage_fuel_count++;
										STAT.stage_volume += EXPS_EXPENSE.FUEL_VOLUME;
										STAT.category_volume_sum += EXPS_EXPENSE.FUEL_VOLUME;
										if (EXPS_EXPENSE.FUEL_VOLUME > 0) {
											STAT.cost_fuel_sum += EXPS_EXPENSE.TOTAL_COST;
											// fuel_max
											if (EXPS_EXPENSE.TOTAL_COST > STAT.cost_fuel_max)
												STAT.cost_fuel_max = EXPS_EXPENSE.TOTAL_COST;
											// fuel_min
											if ((EXPS_EXPENSE.TOTAL_COST < STAT.cost_fuel_min || STAT.cost_fuel_min < 0)
													&& EXPS_EXPENSE.TOTAL_COST > 0)	
												STAT.cost_fuel_min = EXPS_EXPENSE.TOTAL_COST;
										}
									} else {
										// Income entries (EXPENSE_TYPE 0) are subtracted from
										// cost_profit_sum, while their max and min use absolute
										// values; incomes with TOTAL_COST 300 and 50 leave the sum
										// at -350, with a max of 300 and a min of 50.
										if (EXPS_EXPENSE.EXPPAT_LIST.get(0).PAT.EXPENSE_TYPE == 0)	{
											// income_sum
											if (EXPS_EXPENSE.DATE == DAYS[i].date)
												STAT.stage_profit_count++;
											
											STAT.cost_profit_sum -= TOTAL_COST;
											// income_max
											if (Math.abs(TOTAL_COST) > STAT.cost_profit_max)
												STAT.cost_profit_max = Math
														.abs(TOTAL_COST);
											// income_min
											if ((Math.abs(TOTAL_COST) < STAT.cost_profit_min || STAT.cost_profit_min < 0)
													&& Math.abs(TOTAL_COST) != 0)
												STAT.cost_profit_min = Math
														.abs(TOTAL_COST);
										}
									}
								}
								// Reads as (not spread by date and not by mileage) or dated this
								// day; only such entries move the observed start and final
								// mileage, and the dates where those were seen feed diff_date.
								if (!EXPS_EXPENSE.STAT_SPREAD_DATE
										&& !EXPS_EXPENSE.STAT_SPREAD_MILEAGE
										|| EXPS_EXPENSE.DATE == DAYS[i].date) {
									if ((STAT.stage_mileage_start < 0 || STAT.stage_mileage_start > EXPS_EXPENSE.MILEAGE)	&& EXPS_EXPENSE.MILEAGE > 0) {
										STAT.stage_mileage_start = EXPS_EXPENSE.MILEAGE;
										first_date_mil = EXPS_EXPENSE.DATE;
									}
									if (STAT.stage_mileage_final < EXPS_EXPENSE.MILEAGE && EXPS_EXPENSE.MILEAGE > 0) {
										STAT.stage_mileage_final = EXPS_EXPENSE.MILEAGE;
										last_date_mil = EXPS_EXPENSE.DATE;
									}
								}
							}
						}
					}
				}
			}
		}
		// Mileage at the period edges is interpolated from the nearest expenses with mileage
		// around first_date and last_date. A predicted start replaces the observed one when it is
		// lower and positive, or when none was observed, and the end does the same when it is
		// higher. An observed start of 15200 with a prediction of 15050 gives 15050.
		prevFirstIndex = getPreviousExpIndex(STAT.first_date);
		nextFirstIndex = getNextExpIndex(STAT.first_date);
		int prevLastIndex = getPreviousExpIndex(STAT.last_date);
		int nextLastIndex = getNextExpIndex(STAT.last_date);
		int predicated_start = 0;
		int predicated_end = 0;
		if (prevFirstIndex >= 0 && nextFirstIndex >= 0)			predicated_start = UtilExp.getMiddleMileage(EXPS.get(prevFirstIndex).MILEAGE, EXPS.get(prevFirstIndex).DATE, EXPS.get(nextFirstIndex).MILEAGE, EXPS.get(nextFirstIndex).DATE, STAT.first_date);
		if (prevLastIndex >= 0 && nextLastIndex >= 0)		predicated_end = UtilExp.getMiddleMileage(EXPS.get(prevLastIndex).MILEAGE, EXPS.get(prevLastIndex).DATE, EXPS.get(nextLastIndex).MILEAGE, EXPS.get(nextLastIndex).DATE, STAT.last_date);
		if ((STAT.stage_mileage_start > predicated_start && predicated_start > 0)	|| STAT.stage_mileage_start <= 0)
			STAT.stage_mileage_start = predicated_start;

		if ((STAT.stage_mileage_final < predicated_end && predicated_end > 0)		|| STAT.stage_mileage_final <= 0)
			STAT.stage_mileage_final = predicated_end;

		// For the whole range, the overall first and last mileage from calcDays widen the span,
		// which brings in buy or sell mileage.
		if (STAGE == 0) {
			if (ALL_FIRST_MILEAGE != 0 && ALL_FIRST_MILEAGE < STAT.stage_mileage_start)
				STAT.stage_mileage_start = ALL_FIRST_MILEAGE;
			if (ALL_LAST_MILEAGE != 0 && ALL_LAST_MILEAGE > STAT.stage_mileage_final)
				STAT.stage_mileage_final = ALL_LAST_MILEAGE;
		}

		// Negative edges count as 0, and a negative span is clamped to 0.
		STAT.stage_mileage = (STAT.stage_mileage_final > 0 ? STAT.stage_mileage_final : 0) - (STAT.stage_mileage_start > 0 ? STAT.stage_mileage_start : 0);
		if (STAT.stage_mileage < 0)
			STAT.stage_mileage = 0;
		
		// diff_date spans the dates of the lowest and highest observed mileage, whereas
		// stage_day_count counts every day from first_date to last_date inclusive.
		STAT.diff_date = UtilCalendar.CalcDayDiff(first_date_mil, last_date_mil);
		// AVG Correct days cnt
		STAT.stage_day_count = UtilCalendar.CalcDayDiff(STAT.first_date,STAT.last_date) + 1;

		// Monthly average: totals are divided by MONTH_CNT and the day count is fixed at 30; a
		// total of 1200 with a MONTH_CNT of 12 gives 100.
		if (STAGE == 5) {
			STAT.stage_day_count = 30;
			STAT.category_volume_sum /= MONTH_CNT;
			for (int c = 0; c < FactoryCategory.getCategories(context).size(); c++)	{
				STAT.category_cost_sum[c] /= MONTH_CNT;
			}
			STAT.stage_mileage = Math.round((STAT.stage_mileage_final - STAT.stage_mileage_start) / MONTH_CNT);
			STAT.cost_all_sum /= MONTH_CNT;
			STAT.cost_exp_sum /= MONTH_CNT;
			STAT.cost_fuel_sum /= MONTH_CNT;
			STAT.cost_profit_sum /= MONTH_CNT;
			STAT.stage_volume /= MONTH_CNT;
		}
		
		// Yearly average: totals are scaled by 12 / MONTH_CNT and the day count is 365; a total of
		// 600 over a MONTH_CNT of 6 gives 1200.
		if (STAGE == 7) {
			STAT.stage_day_count = 365;
			STAT.category_volume_sum = STAT.category_volume_sum * 12 / MONTH_CNT;
			for (int c = 0; c < FactoryCategory.getCategories(context).size(); c++)	{
				STAT.category_cost_sum[c] = STAT.category_cost_sum[c] * 12	/ MONTH_CNT;
			}
			STAT.stage_mileage = Math.round((STAT.stage_mileage_final - STAT.stage_mileage_start) * 12 / MONTH_CNT);
			STAT.cost_all_sum = STAT.cost_all_sum * 12 / MONTH_CNT;
			STAT.cost_exp_sum = STAT.cost_exp_sum * 12 / MONTH_CNT;
			STAT.cost_fuel_sum = STAT.cost_fuel_sum * 12 / MONTH_CNT;
			STAT.cost_profit_sum = STAT.cost_profit_sum * 12 / MONTH_CNT;
			STAT.stage_volume = STAT.stage_volume * 12 / MONTH_CNT;
		}
		
		// Per-day, per-distance and per-item averages; each falls back to 0 when its divisor is 0.
		STAT.stage_day_cost = STAT.stage_day_count > 0 ? STAT.cost_all_sum	/ STAT.stage_day_count : 0;
		STAT.stage_trip_cost = STAT.stage_mileage > 0 ? STAT.cost_all_sum / STAT.stage_mileage : 0;
		STAT.cost_all_avm = STAT.stage_count > 0 ? STAT.cost_all_sum / STAT.stage_count : 0;
		STAT.cost_exp_avm = STAT.stage_exp_count > 0 ? STAT.cost_exp_sum	/ STAT.stage_exp_count : 0;
		STAT.cost_part_avm = STAT.stage_exp_count > 0 ? STAT.cost_part_sum	/ STAT.stage_exp_count : 0;
		STAT.cost_work_avm = STAT.stage_exp_count > 0 ? STAT.cost_work_sum	/ STAT.stage_exp_count : 0;
		STAT.cost_fuel_avm = STAT.stage_fuel_count > 0 ? STAT.cost_fuel_sum	/ STAT.stage_fuel_count : 0;
		STAT.cost_profit_avm = STAT.stage_profit_count > 0 ? STAT.cost_profit_sum / STAT.stage_profit_count	: 0;
		STAT.cost_volume_avm = STAT.stage_fuel_count > 0 ? STAT.stage_volume / STAT.stage_fuel_count	: 0;

		// Item counts per month are rounded but never shown as 0 when any item exists; 3 items
		// with a MONTH_CNT of 12.5 round to 0 and become 1.
		STAT.stage_count_avm = Math.round(STAT.stage_count / MONTH_CNT);
		STAT.stage_exp_count_avm = Math.round(STAT.stage_exp_count / MONTH_CNT);
		STAT.stage_fuel_count_avm = Math.round(STAT.stage_fuel_count / MONTH_CNT);
		STAT.stage_profit_count_avm = Math.round(STAT.stage_profit_count / MONTH_CNT);
		if (STAT.stage_count_avm == 0 && STAT.stage_count > 0)
			STAT.stage_count_avm = 1;
		if (STAT.stage_exp_count_avm == 0 && STAT.stage_exp_count > 0)
			STAT.stage_exp_count_avm = 1;
		if (STAT.stage_fuel_count_avm == 0 && STAT.stage_fuel_count > 0)
			STAT.stage_fuel_count_avm = 1;
		if (STAT.stage_profit_count_avm == 0 && STAT.stage_profit_count > 0)
			STAT.stage_profit_count_avm = 1;

		// Yearly cost figures are the per-item averages times 12, while the counts use 12 /
		// MONTH_CNT with the same floor of 1.
		STAT.cost_all_avy = STAT.cost_all_avm * 12;
		STAT.cost_exp_avy = STAT.cost_exp_avm * 12;
		STAT.cost_part_avy = STAT.cost_part_avm * 12;
		STAT.cost_work_avy = STAT.cost_work_avm * 12;
		STAT.cost_fuel_avy = STAT.cost_fuel_avm * 12;
		STAT.cost_profit_avy = STAT.cost_profit_avm * 12;
		STAT.cost_volume_avy = (STAT.cost_volume_avm * 12);						
		STAT.stage_count_avy = Math.round(STAT.stage_count * 12 / MONTH_CNT);
		STAT.stage_exp_count_avy = Math.round(STAT.stage_exp_count * 12	/ MONTH_CNT);
		STAT.stage_fuel_count_avy = Math.round(STAT.stage_fuel_count * 12 / MONTH_CNT);
		STAT.stage_profit_count_avy = Math.round(STAT.stage_profit_count * 12 / MONTH_CNT);
		if (STAT.stage_count_avy == 0 && STAT.stage_count > 0)
			STAT.stage_count_avy = 1;
		if (STAT.stage_exp_count_avy == 0 && STAT.stage_exp_count > 0)
			STAT.stage_exp_count_avy = 1;
		if (STAT.stage_fuel_count_avy == 0 && STAT.stage_fuel_count > 0)
			STAT.stage_fuel_count_avy = 1;
		if (STAT.stage_profit_count_avy == 0 && STAT.stage_profit_count > 0)
			STAT.stage_profit_count_avy = 1;

		// Each category's share is its absolute total as a percent of the largest absolute total;
		// totals of 200, -50 and 400 give 50, 13 and 100. When all totals are 0, the percentages
		// are left as they are.
		float max_category_cost = 0;
		for (int c = 0; c < FactoryCategory.getCategories(context).size(); c++) {
			if (Math.abs(STAT.category_cost_sum[c]) > max_category_cost)
				max_category_cost = Math.abs(STAT.category_cost_sum[c]);
		}
		
		// Spread entries were listed once per covered day, so each ID list is rebuilt through a
		// HashSet to drop repeats, which also loses the original order.
		for (int c = 0; c < FactoryCategory.getCategories(context).size(); c++) {
			Set<Integer> hs;
			hs = new HashSet<>();
			hs.addAll(STAT.category_id_expenses_list[c]);
			STAT.category_id_expenses_list[c].clear();
			STAT.category_id_expenses_list[c].addAll(hs);

			hs = new HashSet<>();
			hs.addAll(STAT.category_id_refills_list[c]);
			STAT.category_id_refills_list[c].clear();
			STAT.category_id_refills_list[c].addAll(hs);
		
			if (max_category_cost > 0)
				STAT.category_percentage[c] = Math.round(Math.abs(STAT.category_cost_sum[c])* 100 / max_category_cost);
		}

		Set<Integer> hs;
		hs = new HashSet<>();
		hs.addAll(STAT.all_id_expenses_list);
		STAT.all_id_expenses_list.clear();
		STAT.all_id_expenses_list.addAll(hs);
		
		hs = new HashSet<>();
		hs.addAll(STAT.all_id_refills_list);
		STAT.all_id_refills_list.clear();
		STAT.all_id_refills_list.addAll(hs);
		
		hs = new HashSet<>();
		hs.addAll(STAT.all_id_profit_list);
		STAT.all_id_profit_list.clear();
		STAT.all_id_profit_list.addAll(hs);
	
		hs = new HashSet<>();
		hs.addAll(STAT.all_id_nonprofit_list);
		STAT.all_id_nonprofit_list.clear();
		STAT.all_id_nonprofit_list.addAll(hs);
				
		STAT.SortForOrder(context);
		
		Log.i("Calc_Exp", "//getStageData stage[" + STAGE + "]");
		return STAT;
	}

	/**
	 * Position of the latest entry dated strictly before date that has both date and mileage;
	 * among equal dates the later position wins. Returns -1 when there is none, for instance when
	 * date is -1.
	 */
	private int getPreviousExpIndex(int date) {
		int index = -1;
		int max_date = 0;
		for (int i = 0; i < EXPS.size(); i++) {
			if (EXPS.get(i).DATE < date && EXPS.get(i).DATE >= max_date && EXPS.get(i).DATE > 0 && EXPS.get(i).MILEAGE > 0) {
				max_date = EXPS.get(i).DATE;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Position of the earliest entry dated on or after date that has both date and mileage; among
	 * equal dates the first position wins. A min_date of 0 marks nothing found yet, and -1 is
	 * returned when there is none.
	 */
	private int getNextExpIndex(int date) {
		int index = -1;
		int min_date = 0;
		for (int i = 0; i < EXPS.size(); i++) {
			if (EXPS.get(i).DATE >= date && (EXPS.get(i).DATE < min_date || min_date == 0)
					&& EXPS.get(i).DATE > 0 && EXPS.get(i).MILEAGE > 0) {
				min_date = EXPS.get(i).DATE;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Computes the first days of this month, next month, last month, this year, next year and last
	 * year, then converts them with UtilCalendar.getDate for the day flags in Create.
	 */
	private void calcStageDates() {
		Calendar calendar = Calendar.getInstance();
		Calendar cal_first_month = Calendar.getInstance();
		cal_first_month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar cal_next_month = Calendar.getInstance();
		cal_next_month.set(Calendar.DAY_OF_MONTH, 1);
		cal_next_month.add(Calendar.MONTH, 1);

		Calendar cal_prev_month = Calendar.getInstance();
		cal_prev_month.add(Calendar.MONTH, -1);
		cal_prev_month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar cal_first_year = Calendar.getInstance();
		cal_first_year.set(Calendar.MONTH, 0);
		cal_first_year.set(Calendar.DAY_OF_MONTH, 1);
		Calendar cal_next_year = Calendar.getInstance();
		cal_next_year.set(Calendar.MONTH, 0);
		cal_next_year.set(Calendar.DAY_OF_MONTH, 1);
		cal_next_year.add(Calendar.YEAR, 1);
		Calendar cal_prev_year = Calendar.getInstance();
		cal_prev_year.add(Calendar.YEAR, -1);
		cal_prev_year.set(Calendar.MONTH, 0);
		cal_prev_year.set(Calendar.DAY_OF_MONTH, 1);
		date_now = UtilCalendar.getDate(calendar);
		date_tm = UtilCalendar.getDate(cal_first_month);
		date_tm_fin = UtilCalendar.getDate(cal_next_month);
		date_lm = UtilCalendar.getDate(cal_prev_month);
		date_ty = UtilCalendar.getDate(cal_first_year);
		date_ty_fin = UtilCalendar.getDate(cal_next_year);
		date_ly = UtilCalendar.getDate(cal_prev_year);
	}

	/**
	 * Derives the day range and mileage range from EXPS and the vehicle record, and as side
	 * effects updates the vehicle's last mileage and date and the shared fuel hints. It must run
	 * after prepareExps, which fills EXPS, and before DAYS is sized from DAY_CNT.
	 */
	private void calcDays(Context context) {
		int i;
		// Start values are set the wrong way round so the first qualifying expense replaces them;
		// -1 marks that no first mileage has been seen yet.
		ALL_FIRST_DATE = 20500000;
		ALL_LAST_DATE = 19900000;
		ALL_FIRST_MILEAGE = -1;
		ALL_LAST_MILEAGE = 0;
		for (i = 0; i < EXPS.size(); i++) {
			if (EXPS.get(i).DATE <= ALL_FIRST_DATE && EXPS.get(i).DATE > 0)
				ALL_FIRST_DATE = EXPS.get(i).DATE;
				
			// Ties on the last date go to the later position, and ALL_LAST_DATE_WITH_MILEAGE moves
			// only when that entry has mileage.
			if (EXPS.get(i).DATE >= ALL_LAST_DATE) {
				ALL_LAST_DATE = EXPS.get(i).DATE;
				if (EXPS.get(i).MILEAGE > 0)
					ALL_LAST_DATE_WITH_MILEAGE = ALL_LAST_DATE;
			}

			if (EXPS.get(i).MILEAGE > 0) {
				if (EXPS.get(i).MILEAGE > ALL_LAST_MILEAGE)
					ALL_LAST_MILEAGE = EXPS.get(i).MILEAGE;
				if ((EXPS.get(i).MILEAGE < ALL_FIRST_MILEAGE || ALL_FIRST_MILEAGE < 0)	&& EXPS.get(i).MILEAGE != 0) {
					ALL_FIRST_MILEAGE = EXPS.get(i).MILEAGE;
				}
				// Any entry with mileage dated on or after the vehicle's stored last date
				// overwrites the vehicle's last mileage and date, so the last such entry in EXPS
				// order wins.
				if (EXPS.get(i).DATE >= FactoryVehicle.getCurrentVeh(context).LAST_DATE) {
					if (EXPS.get(i).MILEAGE > FactoryVehicle.getCurrentVeh(context).LAST_MILEAGE
							|| EXPS.get(i).MILEAGE != 0) {
						FactoryVehicle.getCurrentVeh(context).LAST_MILEAGE = EXPS.get(i).MILEAGE;
						FactoryVehicle.getCurrentVeh(context).LAST_DATE = EXPS.get(i).DATE;
					}
				}
			}
		}

		// A recorded last date beyond all expenses extends the range and, when positive, supplies
		// the last mileage.
		if (FactoryVehicle.getCurrentVeh(context).LAST_DATE_EXIST
				&& FactoryVehicle.getCurrentVeh(context).LAST_DATE > ALL_LAST_DATE) {
			ALL_LAST_DATE = FactoryVehicle.getCurrentVeh(context).LAST_DATE;
			if (FactoryVehicle.getCurrentVeh(context).LAST_MILEAGE > 0)
				ALL_LAST_MILEAGE = FactoryVehicle.getCurrentVeh(context).LAST_MILEAGE;
		}
		
		// Hints for the shared fuel statistics: the last date that had a mileage, and the
		// vehicle's entered mileage for the last mileage and date.
		AddData.calcFuel[CalcFuel.TANK_BOTH].stat.date_last_hint = ALL_LAST_DATE_WITH_MILEAGE;
		AddData.calcFuel[CalcFuel.TANK_BOTH].stat.mileage_last_hint = FactoryVehicle.getCurrentVeh(context).getMileageEntered(ALL_LAST_MILEAGE, ALL_LAST_DATE);

		int today = UtilCalendar.getDate(Calendar.getInstance());
		// A buy date that is counted (BUY_CALC 1) and not in the future starts the range, with its
		// mileage when positive.
		if (FactoryVehicle.getCurrentVeh(context).BUY_DATE_EXIST
				&& FactoryVehicle.getCurrentVeh(context).BUY_CALC == 1
				&& FactoryVehicle.getCurrentVeh(context).BUY_DATE <= today) {
			ALL_FIRST_DATE = FactoryVehicle.getCurrentVeh(context).BUY_DATE;
			if (FactoryVehicle.getCurrentVeh(context).BUY_MILEAGE > 0)
				ALL_FIRST_MILEAGE = FactoryVehicle.getCurrentVeh(context).BUY_MILEAGE;
		}
		// A counted sell date after the range end closes the range; without one, the range runs at
		// least to today.
		if (FactoryVehicle.getCurrentVeh(context).SELL_DATE_EXIST
				&& FactoryVehicle.getCurrentVeh(context).SELL_CALC == 1
				&& FactoryVehicle.getCurrentVeh(context).SELL_DATE > ALL_LAST_DATE) {
			ALL_LAST_DATE = FactoryVehicle.getCurrentVeh(context).SELL_DATE;
			ALL_LAST_DATE_CALENDAR = UtilCalendar.getDate(ALL_LAST_DATE);
			if (FactoryVehicle.getCurrentVeh(context).SELL_MILEAGE > 0)
				ALL_LAST_MILEAGE = FactoryVehicle.getCurrentVeh(context).SELL_MILEAGE;
		} else {
			if (ALL_LAST_DATE < UtilCalendar.getDate(Calendar.getInstance()))
				ALL_LAST_DATE = UtilCalendar.getDate(Calendar.getInstance());
		}

		ALL_FIRST_DATE_CALENDAR = UtilCalendar.getDate(ALL_FIRST_DATE);
		ALL_LAST_DATE_CALENDAR = UtilCalendar.getDate(ALL_LAST_DATE);

		// Inclusive day count, so one day to the next gives 2. A count of 365 makes MONTH_CNT 12.0
		// and 100 makes about 3.29, while 30 days or fewer are raised to 1.
		DAY_CNT = UtilCalendar.CalcDayDiff(ALL_FIRST_DATE_CALENDAR, ALL_LAST_DATE_CALENDAR) + 1;
		MONTH_CNT = (float) (DAY_CNT / 30.4);
		
		if (MONTH_CNT < 1)
			MONTH_CNT = 1;

		// Total distance across the range and the average distance per day.
		MILEAGE_CNT = ALL_LAST_MILEAGE - ALL_FIRST_MILEAGE;
		MIL_PER_DAY = (float) MILEAGE_CNT / DAY_CNT;
	}

}
