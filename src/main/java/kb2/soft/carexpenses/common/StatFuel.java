/*
 * A holder of fuel figures with public fields only and no methods of its own, so every value here
 * is set and read directly by the code that fills it. Each group of figures keeps the same shape:
 * a max that starts at 0 and a min that starts at the -1 marker, next to further values that start
 * at 0.
 */
package kb2.soft.carexpenses.common;

// The fuel statistics that CalcFuel computes for one tank, or for both. The *_min values start at -1,
// which CalcFuel's getMin reads as "not set yet".
public class StatFuel {

	public int code_valid = 0;
	public boolean valid;
	public String valid_error_message = "";

	public int count_mark = 0;
	public int count_refill = 0;
	public int count_full = 0;
	public int count_vrest = 0;
	public int count_path = 0;
	public int count_refill_miled = 0;
	public int count_vol = 0;

	/**
	 * The consumption group sets the pattern that trip cost, volume, cost, mileage, price,
	 * volume_day and mileage_day repeat below: max from 0, min from -1.
	 */
	public float consumption_max = 0;
	public float consumption_min = -1;
	public float consumption_dif = 0;
	public float consumption_last = 0;
	public float consumption_sr = 0;

	public float trip_cost_max = 0;
	public float trip_cost_min = -1;
	public float trip_cost_dif = 0;
	public float trip_cost_last = 0;
	public float trip_cost_sr = 0;

	public float volume_sym = 0;
	public float volume_sr = 0;
	public float volume_max = 0;
	public float volume_min = -1;

	public float cost_sym = 0;
	public float cost_sr = 0;
	public float cost_max = 0;
	public float cost_min = -1;

	/**
	 * The mileage group holds int fields, unlike the float groups around it, so its -1 marker is
	 * an int.
	 */
	public int mileage_sym = 0;
	public int mileage_sr = 0;
	public int mileage_max = 0;
	public int mileage_min = -1;

	public float price_sr = 0;
	public float price_max = 0;
	public float price_min = -1;
	public float price_last = 0;

	public float volume_day_sr = 0;
	public float volume_day_max = 0;
	public float volume_day_min = -1;
	public float volume_day_last = 0;

	public float mileage_day_sr = 0;
	public float mileage_day_max = 0;
	public float mileage_day_min = -1;
	public float mileage_day_last = 0;

	/**
	 * No field from here to the end starts at -1; each starts at 0 or 0.0.
	 */
	public int mileage_rest = 0;
	public int day_rest = 0;
	public int mileage_prediction = 0;
	public int mileage_prediction_now = 0;
	public int mile_volume_last = 0;
	public int mile_volume_last_with_zero = 0;
	public int date_last = 0;
	public int diff_to_last_any_date = 0;
	public int mileage_last = 0;
	public int mileage_last_hint = 0;
	public int date_last_hint = 0;

	public float last_volume = 0;
	public float last_volumecost = 0;
	public float last_cost = 0;
	public float last_volumecost_diff = 0;
	public int last_mark = 0;
	public int last_mileage = 0;
	public int mile_first = 0;
	public float vol_rest = 0;
}
