/*
 * Holds the totals, extremes, counts and id lists of one stage as plain public fields. Callers
 * write and read these fields directly. init must run before the per-category arrays are touched,
 * and SortForOrder only after the lists are filled.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The expense statistics of one stage that CalcExp.getStageData collects. The *_min values and
 * stage_mileage_start start at -1, which CalcExp reads as "not set yet". Per-category arrays are
 * indexed like FactoryCategory.getCategories.
 */
public class DataStatExp {

	/**
	 * Start at zero and stay so until the caller writes them.
	 */
	public int first_date = 0;
	public int last_date = 0;
	public int diff_date = 0;
	public int stage_day_count = 0;
	public int stage_mileage_start = -1;
	public int stage_mileage_final = 0;
	public int stage_mileage = 0;

	/**
	 * Record counts of the stage split by kind, each with _avm and _avy variants, all starting at
	 * zero.
	 */
	public int stage_count = 0;
	public int stage_exp_count = 0;
	public int stage_fuel_count = 0;
	public int stage_profit_count = 0;
	public int stage_count_avm = 0;
	public int stage_exp_count_avm = 0;
	public int stage_fuel_count_avm = 0;
	public int stage_profit_count_avm = 0;
	public int stage_count_avy = 0;
	public int stage_exp_count_avy = 0;
	public int stage_fuel_count_avy = 0;
	public int stage_profit_count_avy = 0;

	public float stage_volume = 0;
	public float stage_day_cost = 0;
	public float stage_trip_cost = 0;

	public float cost_all_sum = 0;
	public float cost_all_max = 0;
	/**
	 * Each *_min here starts at -1 while its *_max starts at 0, so only the minimum needs the "not
	 * set yet" sentinel.
	 */
	public float cost_all_min = -1;
	public float cost_all_avm = 0;
	public float cost_all_avy = 0;
	public float cost_exp_sum = 0;
	public float cost_exp_max = 0;
	public float cost_exp_min = -1;
	public float cost_exp_avm = 0;
	public float cost_exp_avy = 0;
	public float cost_part_sum = 0;
	public float cost_part_max = 0;
	public float cost_part_min = -1;
	public float cost_part_avm = 0;
	public float cost_part_avy = 0;
	public float cost_work_sum = 0;
	public float cost_work_max = 0;
	public float cost_work_min = -1;
	public float cost_work_avm = 0;
	public float cost_work_avy = 0;
	public float cost_fuel_sum = 0;
	public float cost_fuel_max = 0;
	public float cost_fuel_min = -1;
	public float cost_fuel_avm = 0;
	public float cost_fuel_avy = 0;
	public float cost_profit_sum = 0;
	public float cost_profit_max = 0;
	public float cost_profit_min = -1;
	public float cost_profit_avm = 0;
	public float cost_profit_avy = 0;
	public float cost_volume_avm = 0;
	public float cost_volume_avy = 0;

	/**
	 * These stay null until init sizes them to the category count.
	 */
	public float[] category_cost_sum;
	public int[] category_percentage;
	public float category_volume_sum = 0;
	public List<Integer>[] category_id_expenses_list;
	public List<Integer>[] category_id_refills_list;
	/**
	 * Unlike the per-category lists, these exist from construction, and init leaves them as they
	 * are.
	 */
	public List<Integer> all_id_expenses_list = new ArrayList<Integer>();
	public List<Integer> all_id_refills_list = new ArrayList<Integer>();
	public List<Integer> all_id_profit_list = new ArrayList<Integer>();
	public List<Integer> all_id_nonprofit_list = new ArrayList<Integer>();

	/** Sizes the per-category arrays; the stage and its bounds are CalcExp's to apply. */
	@SuppressWarnings("unchecked")
	public void init(Context context, int catCount, int STAGE, int DATE_FROM, int DATE_TO, boolean spread, boolean allCategories) {
		// Each call creates new arrays, so per-category values from an earlier init are dropped.
		category_cost_sum = new float[catCount];
		category_percentage = new int[catCount];
		category_id_expenses_list = new List[catCount];
		category_id_refills_list = new List[catCount];
		// Each category gets its own list, so adding to one never shows up in another.
		for (int c = 0; c < catCount; c++) {
			category_id_expenses_list[c] = new ArrayList<Integer>();
			category_id_refills_list[c] = new ArrayList<Integer>();
		}
	}

	/** Puts the id lists, which CalcExp passes through a HashSet, back in ascending id order. */
	public void SortForOrder(Context context) {
		// The refill lists are indexed with the same c, which works because init gives both arrays
		// catCount entries. Calling this before init fails on the null array.
		for (int c = 0; c < category_id_expenses_list.length; c++) {
			Collections.sort(category_id_expenses_list[c]);
			Collections.sort(category_id_refills_list[c]);
		}
		// Integer ids sort by natural order, ascending.
		Collections.sort(all_id_expenses_list);
		Collections.sort(all_id_refills_list);
		Collections.sort(all_id_profit_list);
		Collections.sort(all_id_nonprofit_list);
	}
}
