/*
 * Computes fuel statistics for one tank of the current vehicle from a date-ordered list of refill
 * and mark records, and writes the results into `stat` and back onto the records. Create stores
 * the list and tank index. Calculation runs the whole pass: it optionally appends virtual records,
 * checks date order, then runs CalcStages, the per-record
 * CalcLast/CalcMilDay/CalcCommon/CalcMiddle loop, then CalcDates, CalcFullStat, CalcVolumeRest,
 * CloneFields and DoTrueConsumption. The running interval state lives in instance fields that
 * nothing resets, so a second Calculation on one instance keeps accumulating. CalcRefillDB
 * persists the per-record results afterwards, and CreateBiAnalyse merges two computed per-tank
 * instances.
 */
package kb2.soft.carexpenses.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kb2.soft.carexpenses.R;
import kb2.soft.carexpenses.obj.expense.FactoryExpense;
import kb2.soft.carexpenses.obj.ItemExp;
import kb2.soft.carexpenses.obj.fueltype.FactoryFuelType;
import kb2.soft.carexpenses.obj.ItemFuelType;
import kb2.soft.carexpenses.obj.ItemRefill;
import kb2.soft.carexpenses.obj.vehicle.FactoryVehicle;
import kb2.soft.carexpenses.tool.UtilCalendar;
import kb2.soft.carexpenses.tool.UtilFuel;

public class CalcFuel implements Cloneable{
	/**
	 * Tank this instance analyses; every check treats any value other than TANK_SECOND as the
	 * first tank when picking tank volumes.
	 */
	private int tank_number = 0;
    /**
     * Values of a record's USED_TANK. They number differently from the TANK_* indexes below:
     * "both" is 0 here but 2 there.
     */
    public static final int TANK_USED_BOTH = 0;
    public static final int TANK_USED_FIRST = 1;
    public static final int TANK_USED_SECOND = 2;
    /**
     * Indexes into the two-slot CONSUMPTION and TRIP_COST arrays, also compared with tank_number,
     * CURRENT_TANK and the vehicle's TANK_MAIN.
     */
    public static final int TANK_FIRST = 0;
    public static final int TANK_SECOND = 1;
    public static final int TANK_BOTH = 2;

	/**
	 * Stages assigned by CalcStages. BEFORE runs up to and including the first record with MARK >=
	 * 6, MIDDLE runs from there up to and including the last such record, and AFTER covers the
	 * rest.
	 */
	private static final int STAGE_BEFORE = 0;
	private static final int STAGE_MIDDLE = 1;
	private static final int STAGE_AFTER = 2;
	
	/**
	 * Output of the calculation that callers read; CreateBiAnalyse reads it from both source
	 * instances.
	 */
	public StatFuel stat = new StatFuel();

	/**
	 * Records in date order. Calculation may append virtual records temporarily, and CalcCommon
	 * stores derived values on each record.
	 */
	public List<ItemRefill> FUELS = new ArrayList<ItemRefill>();
	private Context context;
	/**
	 * Latest VOLUMECOST per fuel type, indexed by ID_FUELTYPE, so ids must stay below 300.
	 * CalcRefillDB writes the positive entries into the fuel types.
	 */
	private float[] last_price = new float[300];

    /**
     * Interval accumulators. The *_first values are captured when a mark opens an interval and the
     * *_last values at the mark that closes it; first rest + filled - last rest gives what was
     * burned.
     */
    private float cost_rest_final_first =  0;
    private float cost_rest_final_last =  0;
    private float cost_rest_final = 0;
	private float price_rest_last = 0;
	private float temp_volume_final = 0;
	private float vol_rest_final_first = 0;
	private float vol_rest_final_last = 0;
	private float vol_rest_final = 0;
	/**
	 * -1 means "not yet set"; CalcFullStat fills it from the first reference mark in its range.
	 */
	private float stat_vol_rest_first = -1;
	private float stat_vol_rest_last = 0;
	private float temp_cost_final = 0;
	private int temp_mile_final = 0;
	private int temp_mile_final_first = 0;
	private int temp_mile_final_last = 0;
	private int stat_date_final_last = 0;
	private int stat_date_volume_last = 0;
	/**
	 * -1 until CalcCommon meets the first mark from 6 upwards; CalcDates clamps it to 0 when none
	 * was found.
	 */
	private int stat_date_final_first = -1;
	private int stat_mile_volume_sym = 0;
	private int stat_mile_volume_first = 0;
    /**
     * Stage boundary indexes set by CalcStages and used by CalcFullStat to bound the "clear" sums.
     */
    private int ind_last_before = 0;
    private int ind_first_middle = 0;
    private int ind_last_middle = 0;
    private int stat_date_fulldiff = 0;
    private int stat_date_first = 0;
    private Calendar day_final_last;
    private Calendar day_final_first;
    /**
     * Bi-fuel bookkeeping: mileage driven while this tank was not in use is summed and later
     * subtracted from the interval distance.
     */
    boolean thisTankTurned = false;
    boolean lastTankTurned = false;
    int turned_off_mileage_sum = 0;
    int turned_off_mileage_start = 0;
    int turned_off_mileage_end = 0;

	/**
	 * Totals over the span from the first to the last reference mark, built by CalcMiddle and
	 * CalcFullStat; the *_missed pair comes from intervals that CalcCommon discarded as missed.
	 */
	private float stat_vol_sym_clear = 0;
	private int stat_mile_sym_clear = 0;
	private int stat_mile_sym_missed = 0;
	private float stat_volume_sym_missed = 0;
	private int stat_mile_first_clear = 0;
	private int stat_mile_last_clear = 0;
	private float stat_cost_sym_clear = 0;
    public Calendar day_first;
	/**
	 * Set once a record with MISSED > 0 appears past the BEFORE stage; cleared when a mark 6, 7,
	 * 8, 10 or 12 reopens an interval.
	 */
	private boolean missed = false;

	/**
	 * Calendars start at the current time so that date differences have values before any record
	 * replaces them.
	 */
	public CalcFuel(Context context){
		this.context = context;
		day_first = Calendar.getInstance();
		day_final_first = Calendar.getInstance();
		day_final_last = Calendar.getInstance();
	}

	/**
	 * Object.clone is shallow, so a clone shares stat, FUELS, last_price and the Calendar objects
	 * with the original.
	 */
	public Object clone()throws CloneNotSupportedException{  
	    return super.clone();  
	} 

	/**
	 * Computes nothing. It only binds the list and tank, then copies fields into AddData from each
	 * record dated after AddData.LAST_DATE. LAST_DATE is not advanced here, so later records
	 * overwrite earlier ones and the last qualifying record in list order wins; VOLUMECOST is
	 * taken only when positive.
	 */
	public CalcFuel Create(List<ItemRefill> FUELS, int tank_number){
		this.tank_number = tank_number;
		this.FUELS = FUELS;
		
		for (ItemRefill item : FUELS) {
            if(item.DATE>AddData.LAST_DATE){
                AddData.LAST_MARK = item.MARK;
                AddData.LAST_FULL_TANK = item.FULLTANK;
                AddData.LAST_CHECKPOINT = item.CHECKPOINT;
                AddData.LAST_ID_FUELTYPE = item.ID_FUELTYPE;
                AddData.LAST_USED_TANK = item.USED_TANK;
                if(item.VOLUMECOST>0){
                    AddData.LAST_VOLUMECOST = item.VOLUMECOST;
                }
            }
		} 

		return this;
	}
    /**
     * A zero b counts as "no value" and keeps a. Example: getMinNotZero(4, 0) is 4, while
     * getMinNotZero(-1, 5) goes through getMin and gives 5.
     */
    private float getMinNotZero(float a, float b) { return ((b == 0) ? a : getMin(a, b)); }
    private int getMinNotZero(int a, int b) { return ((b == 0) ? a : getMin(a, b)); }
    /**
     * Merges two per-tank instances a and b into this one, whose own FUELS must already be set
     * because the first loop reads it. Counts are summed, averages are weighted by each side's
     * count_vol or interval count, and the remaining-fuel predictions come from the tank chosen by
     * the vehicle's TANK_MAIN.
     */
    public CalcFuel CreateBiAnalyse(CalcFuel a, CalcFuel b){
		stat.count_mark = a.stat.count_mark + b.stat.count_mark;
		stat.count_refill = a.stat.count_refill + b.stat.count_refill;
		stat.count_full = a.stat.count_full + b.stat.count_full;
        stat.count_vrest = a.stat.count_vrest + b.stat.count_vrest;
        //стандартные поля
        stat.consumption_max = 0;
        stat.consumption_min = -1;
        stat.trip_cost_max = 0;
        stat.trip_cost_min = -1;
        float last_consumption = 0;
        float temp_consumption = 0;
        float before_last_consumption = 0;
        float last_trip_cost = 0;
        float temp_trip_cost = 0;
        float before_last_trip_cost = 0;
		// A record's combined consumption and trip cost are the sum of both tank slots, and only
		// when both are positive. The last/before-last pair makes a repeated value keep the delta
		// to the value before it: the series 8, 9, 9 gives consumption_dif 8, 1, 1.
		for(int i=0;i<FUELS.size();i++){
            if(FUELS.get(i).CONSUMPTION[TANK_FIRST]>0 && FUELS.get(i).CONSUMPTION[TANK_SECOND]>0)
                temp_consumption = FUELS.get(i).CONSUMPTION[TANK_FIRST] + FUELS.get(i).CONSUMPTION[TANK_SECOND];
            else
                temp_consumption = 0;
            if(temp_consumption>0){
                if(last_consumption == temp_consumption) last_consumption = before_last_consumption;  //для первых двух заправооквто подменяем чтобы дельта была 0
                stat.consumption_max = getMax(stat.consumption_max, temp_consumption);
                stat.consumption_min = getMinNotZero(stat.consumption_min, temp_consumption);
                stat.consumption_dif = temp_consumption - last_consumption;
                stat.consumption_last = temp_consumption;
                if(last_consumption != temp_consumption){
                    before_last_consumption = last_consumption;
                    last_consumption = temp_consumption;
                }
            }
            if(FUELS.get(i).TRIP_COST[TANK_FIRST]>0 && FUELS.get(i).TRIP_COST[TANK_SECOND]>0)
                temp_trip_cost = FUELS.get(i).TRIP_COST[TANK_FIRST] + FUELS.get(i).TRIP_COST[TANK_SECOND] ;
            else
                temp_trip_cost = 0;
            if(temp_trip_cost>0){
                if(last_trip_cost == temp_trip_cost) last_trip_cost = before_last_trip_cost;  //для первых двух заправооквто подменяем чтобы дельта была 0
                stat.trip_cost_max = getMax(stat.trip_cost_max, temp_trip_cost);
                stat.trip_cost_min = getMin(stat.trip_cost_min, temp_trip_cost);
                stat.trip_cost_dif = temp_trip_cost - last_trip_cost;
                stat.trip_cost_last = temp_trip_cost;
                if(last_trip_cost != temp_trip_cost){
                    before_last_trip_cost = last_trip_cost;
                    last_trip_cost = temp_trip_cost;
                }
            }
		}
        //displays totals
		stat.volume_sym = a.stat.volume_sym + b.stat.volume_sym;
		// Weighted average. Example: a averages 40 over 3 fills and b averages 20 over 1 fill, so
		// (120 + 20) / 4 = 35.
		if(a.stat.count_vol + b.stat.count_vol>0)
			stat.volume_sr = (a.stat.volume_sr * a.stat.count_vol + b.stat.volume_sr * b.stat.count_vol) / (a.stat.count_vol + b.stat.count_vol);
		else
			stat.volume_sr = 0;
		stat.volume_max = getMax(stat.volume_max, b.stat.volume_max);
		stat.volume_min = getMin(stat.volume_min, b.stat.volume_min);
		stat.cost_sym = a.stat.cost_sym + b.stat.cost_sym;
		if(a.stat.count_vol + b.stat.count_vol>0)
			stat.cost_sr = (a.stat.cost_sr * a.stat.count_vol + b.stat.cost_sr * b.stat.count_vol) / (a.stat.count_vol + b.stat.count_vol);
        else
			stat.cost_sr = 0;
		stat.cost_max = getMax(stat.cost_max, b.stat.cost_max);
		stat.cost_min = getMin(stat.cost_min, b.stat.cost_min);
        //всегда берем из последней штатные
        if(b.stat.mileage_sym>stat.mileage_sym) stat.mileage_sym = b.stat.mileage_sym;
        // Each side contributes count_refill_miled - 1 intervals. Example: a has 5 records at 500
        // and b has 3 at 800, so (4*500 + 2*800) / 6 = 600.
        if(a.stat.count_refill_miled-1 + b.stat.count_refill_miled-1>0)
            stat.mileage_sr = (a.stat.mileage_sr * (a.stat.count_refill_miled-1) + b.stat.mileage_sr * (b.stat.count_refill_miled-1)) / ((a.stat.count_refill_miled-1) + (b.stat.count_refill_miled-1));
        else
            stat.mileage_sr = 0;
        stat.mileage_max = getMax(stat.mileage_max, b.stat.mileage_max);
        stat.mileage_min = getMin(stat.mileage_min, b.stat.mileage_min);
        // Dividing total cost by total volume gives a volume-weighted price rather than an average
        // of the record prices.
        if(stat.volume_sym>0 && stat.cost_sym>0)
			stat.price_sr = stat.cost_sym/stat.volume_sym;
        else
			stat.price_sr = 0;
        stat.price_max = getMax(stat.price_max, b.stat.price_max);
        stat.price_min = getMin(stat.price_min, b.stat.price_min);
        // The distance spans from the lower non-zero first clear mileage to the higher non-zero
        // last one across both tanks. Example: a covers 1000..1500 and b covers 1200..1800, so 800
        // times MIL_COEF is divided against the combined clear volume.
        if(a.stat_vol_sym_clear + b.stat_vol_sym_clear > 0 && a.stat_mile_sym_clear + b.stat_mile_sym_clear > 0)
        {
            //берем мин и макс
            final int mil_first = ((b.stat_mile_first_clear < a.stat_mile_first_clear && b.stat_mile_first_clear != 0) || a.stat_mile_first_clear == 0) ? b.stat_mile_first_clear : a.stat_mile_first_clear;
            final int mil_last = ((b.stat_mile_last_clear > a.stat_mile_last_clear && b.stat_mile_last_clear != 0) || a.stat_mile_last_clear == 0) ? b.stat_mile_last_clear : a.stat_mile_last_clear;

            stat.consumption_sr = UtilFuel.calcConsumption(a.stat_vol_sym_clear + b.stat_vol_sym_clear,
                    (mil_last - mil_first) * FactoryVehicle.getCurrentVeh(context).MIL_COEF);
        }
        else
            stat.consumption_sr = 0;
		if((a.stat_vol_sym_clear + b.stat_vol_sym_clear > 0) && (stat_date_fulldiff != 0))
			stat.volume_day_sr = (a.stat_vol_sym_clear + b.stat_vol_sym_clear) / stat_date_fulldiff;
        else
            stat.volume_day_sr = 0;
		stat.volume_day_max = getMax(stat.volume_day_max, b.stat.volume_day_max);
		stat.volume_day_min = getMin(stat.volume_day_min, b.stat.volume_day_min);
        if(b.stat.mileage_day_last>stat.mileage_day_last) stat.mileage_day_last = b.stat.mileage_day_last;
        if((a.stat_mile_sym_clear + b.stat_mile_sym_clear > 0) && (stat_date_fulldiff != 0))
			stat.mileage_day_sr = (float) (a.stat_mile_sym_clear + b.stat_mile_sym_clear) / stat_date_fulldiff;
        else
            stat.mileage_day_sr = stat.mileage_day_last;
        stat.mileage_day_max = getMax(stat.mileage_day_max, b.stat.mileage_day_max);
		stat.mileage_day_min = getMin(stat.mileage_day_min, b.stat.mileage_day_min);

        // Per-distance trip costs of the two tanks are added; a tank whose average is zero
        // contributes its last trip cost instead.
        stat.trip_cost_sr = (a.stat.trip_cost_sr>0 ? a.stat.trip_cost_sr : a.stat.trip_cost_last) + (b.stat.trip_cost_sr>0 ? b.stat.trip_cost_sr : b.stat.trip_cost_last);

		// A null day_first counts as 0 ms and so is taken as the earlier one.
		long ms_a = a.day_first!=null ? a.day_first.getTimeInMillis() : 0;
		long ms_b = b.day_first!=null ? b.day_first.getTimeInMillis() : 0;
		if(ms_a < ms_b)
			day_first = a.day_first;
		else
			day_first = b.day_first;

        // The first tank's rest and predictions are used unless TANK_MAIN is TANK_SECOND, or
        // TANK_MAIN is TANK_BOTH and b's mileage_rest is lower. Example: with TANK_BOTH, a at 300
        // and b at 120, b is used. Only that branch also copies b's "last" fields.
        if(FactoryVehicle.getCurrentVeh(context).TANK_MAIN != CalcFuel.TANK_SECOND
                && (FactoryVehicle.getCurrentVeh(context).TANK_MAIN != CalcFuel.TANK_BOTH || b.stat.mileage_rest>=a.stat.mileage_rest)){
            stat.mileage_rest = a.stat.mileage_rest;
            stat.day_rest = a.stat.day_rest;
            stat.mileage_prediction = b.stat.mileage_prediction;
            stat.mileage_prediction = a.stat.mileage_prediction;
            stat.mileage_prediction_now = a.stat.mileage_prediction_now;
        }
        else{
            stat.mileage_rest = b.stat.mileage_rest;
            stat.day_rest = b.stat.day_rest;
            stat.mileage_prediction = b.stat.mileage_prediction;
            stat.mileage_prediction_now = b.stat.mileage_prediction_now;
            //заполним тянущимися значениями
            stat.mile_volume_last = b.stat.mile_volume_last;
            stat.mile_volume_last_with_zero = b.stat.mile_volume_last_with_zero;
            stat.date_last = b.stat.date_last;
            stat.diff_to_last_any_date = b.stat.diff_to_last_any_date;
            stat.price_last = b.stat.price_last;
            stat.mileage_last = b.stat.mileage_last;
            stat.mileage_last_hint = b.stat.mileage_last_hint;
            stat.date_last_hint = b.stat.date_last_hint;
            stat.last_volume = b.stat.last_volume;
            stat.last_volumecost = b.stat.last_volumecost;
            stat.last_cost = b.stat.last_cost;
            stat.last_volumecost_diff = b.stat.last_volumecost_diff;
        }
        // Keeps the longer of the two day spans.
        if(b.stat_date_fulldiff>stat_date_fulldiff) stat_date_fulldiff = b.stat_date_fulldiff;

		return this;
	}

	/**
	 * Runs the full pass. Virtual records are appended before the stages so they take part in the
	 * stage and rest logic, and they are removed after CalcVolumeRest but before CloneFields.
	 * code_valid selects the entry in data_full_array_error: 2 for records out of date order, 3
	 * for fewer than two full, mark or rest records.
	 */
	public void Calculation(boolean calc_rest, boolean calc_virtual){
		if(FUELS!=null && FUELS.size()>0){
            boolean exp_render = false, waypoint_render = false;
            if(calc_virtual) {
                exp_render = ImplementCalcFuelFromExp();
                waypoint_render = ImplementCalcFuelFromWaypoint();
            }
			// Any record dated earlier than its predecessor marks the data invalid; the
			// calculation still continues.
			for(int i=1;i<FUELS.size();i++)
				if(FUELS.get(i).DATE<FUELS.get(i-1).DATE)
					stat.code_valid = 2;
			
			// Stages and counts must exist before the per-record loop, because CalcCommon and
			// CalcMiddle read STAGE.
			CalcStages();
			for(int i=0;i<FUELS.size();i++){
				CalcLast(i);
				if(calc_rest) CalcMilDay(i);
				CalcCommon(i);
				if(FUELS.get(i).STAGE == STAGE_MIDDLE)
					CalcMiddle(i);
			}
			if(FUELS.size()>0){
				// CalcFullStat divides by the day span from CalcDates, and CalcVolumeRest uses
				// consumption_sr and volume_day_sr from CalcFullStat, so this order is required.
				CalcDates();
                CalcFullStat();
				CalcVolumeRest();
                //удаляем
                if(exp_render){ FUELS.remove(FUELS.size()-1); }
                if(waypoint_render){ FUELS.remove(FUELS.size()-1); }
                CloneFields();
				DoTrueConsumption();
			}
		}
		// Checked after the pass, so code 3 replaces the date-order code 2 when both apply.
		if( stat.count_full + stat.count_mark + stat.count_vrest<2) stat.code_valid = 3;
        if(stat.code_valid == 0)
            stat.valid = true;
        else{
            stat.valid = false;
            stat.valid_error_message = (String) context.getResources().getTextArray(R.array.data_full_array_error)[stat.code_valid];
        }
	}

    /**
     * Adds up MILEAGE_ADD over consecutive records sharing a date, so the daily mileage extremes
     * see whole-day totals. It runs before CalcCommon(i), so it uses the MILEAGE_ADD the record
     * already held. Example: same-day adds of 40 and then 60 give 100 on the second record; a new
     * date resets the total to 0.
     */
    private void CalcMilDay(int i){
        if (i > 0 && FUELS.get(i).DATE > 0 && FUELS.get(i).DATE == FUELS.get(i-1).DATE){
            FUELS.get(i).MILEAGE_FOR_MILDAY = FUELS.get(i).MILEAGE_ADD + FUELS.get(i-1).MILEAGE_FOR_MILDAY;
            stat.mileage_day_max = getMax(stat.mileage_day_max,FUELS.get(i).MILEAGE_FOR_MILDAY);
            stat.mileage_day_min = getMin(stat.mileage_day_min,FUELS.get(i).MILEAGE_FOR_MILDAY);
        }
        if (i > 0 && FUELS.get(i).DATE > 0 && FUELS.get(i).DATE != FUELS.get(i-1).DATE) {
            FUELS.get(i).MILEAGE_FOR_MILDAY = 0;
        }
    }

    /**
     * Looks at up to five expenses of the current vehicle with positive date and mileage, and
     * keeps the one whose mileage and date both beat the running best. It appends a virtual record
     * when that expense lies beyond the last record in mileage or date. FUELS must be non-empty.
     */
    private boolean ImplementCalcFuelFromExp(){
        //вставка виртуальной заправки на основе последних
        String[] selectionArgs = new String[] { String.valueOf(FactoryVehicle.getCurrentVeh(context).ID), "0", "0" };
        int real_mileage = 0;
        int real_date = 0;
        for (ItemExp exp : FactoryExpense.getFilteredSorted(context, " -mileage, -date DESC limit 5", "id_vehicle=? AND date>? AND mileage>?  ", selectionArgs, true)) {
            if (exp.MILEAGE > real_mileage && exp.DATE > real_date) {
                real_mileage = exp.MILEAGE;
                real_date = exp.DATE;
            }
        }
        // The mileage test applies only when the last record has a non-zero mileage; a later date
        // alone is also enough.
        if( real_mileage > 0 && real_date >0 &&
                ((real_mileage > FUELS.get(FUELS.size()-1).MILEAGE && FUELS.get(FUELS.size()-1).MILEAGE != 0 )
                || real_date > FUELS.get(FUELS.size()-1).DATE ))
        {
            ItemRefill item = new ItemRefill(context);
            // The id is made unique within the list by following the last record's id.
            item.ID = FUELS.get(FUELS.size() - 1).ID + 1;
            item.ID_VEHICLE = FUELS.get(FUELS.size() - 1).ID_VEHICLE;
            item.VIRTUAL = true;
            item.NOTE = "";
            item.DATE = real_date;
            item.DATE_CALENDAR = UtilCalendar.getDate(real_date);
            item.MILEAGE = real_mileage;
            item.VOLUME = 0;
            item.VOLUMECOST = 0;
            item.COST = 0;
            item.ID_FUELTYPE = 0;
            item.FULLTANK = false;
            // MARK 1 gives the rest calculation a newer mileage and date reference without any
            // volume. VIRTUAL keeps the record out of the counts, the mileage hint and database
            // updates.
            item.MARK = 1;
            FUELS.add(item);
            return true;
        }
        return false;
    }

    /**
     * Same as ImplementCalcFuelFromExp, but the reference point is the vehicle's stored
     * LAST_MILEAGE and LAST_DATE.
     */
    private boolean ImplementCalcFuelFromWaypoint(){
        //вставка виртуальной заправки на основе путевых документов
        int real_mileage = FactoryVehicle.getCurrentVeh(context).LAST_MILEAGE;
        int real_date = FactoryVehicle.getCurrentVeh(context).LAST_DATE;
        if( real_mileage > 0 && real_date >0 &&
                ((real_mileage > FUELS.get(FUELS.size()-1).MILEAGE && FUELS.get(FUELS.size()-1).MILEAGE != 0 )
                || real_date > FUELS.get(FUELS.size()-1).DATE ))
        {
            ItemRefill item = new ItemRefill(context);
            item.ID = FUELS.get(FUELS.size() - 1).ID + 1;
            item.ID_VEHICLE = FUELS.get(FUELS.size() - 1).ID_VEHICLE;
            item.VIRTUAL = true;
            item.NOTE = "";
            item.DATE = real_date;
            item.DATE_CALENDAR = UtilCalendar.getDate(real_date);
            item.MILEAGE = real_mileage;
            item.VOLUME = 0;
            item.VOLUMECOST = 0;
            item.COST = 0;
            item.ID_FUELTYPE = 0;
            item.FULLTANK = false;
            item.MARK = 1;
            FUELS.add(item);
            return true;
        }
        return false;
    }

	/**
	 * Simulates the tank content record by record. Refills 2 and 4 add their volume; fuel used is
	 * estimated from distance times consumption_sr, or from days times daily volume when no
	 * mileage reference exists. The result is clamped between 0 and capacity and reset by marks 6,
	 * 7, 8, 10 and 12. It then projects the rest to today and derives mileage_rest, day_rest and
	 * the predictions.
	 */
	private void CalcVolumeRest(){
        // Record indexes of the last change and reference points; 0 doubles as "none", so record 0
        // can never serve as a reference.
        int ref_rest = 0;
        int next_mark_changed_all = 0;
        int next_mark_changed_rest = 0;

        int ref_mileage = 0;
        float vol_rest = 0;
        boolean cur_tank_yes = false, last_tank_yes = false;
		for(int i=0;i<FUELS.size();i++){
            ItemRefill item = FUELS.get(i);

            // A record concerns this tank when the vehicle is not bi-fuel, when it used both
            // tanks, or when its USED_TANK matches tank_number.
            if(!FactoryVehicle.getCurrentVeh(context).isBiFuel() || (item.USED_TANK == CalcFuel.TANK_USED_BOTH ||
                                item.USED_TANK != CalcFuel.TANK_USED_BOTH && ((tank_number == CalcFuel.TANK_FIRST && item.USED_TANK == CalcFuel.TANK_USED_FIRST) ||
                                                (CalcFuel.TANK_SECOND == tank_number && item.USED_TANK == CalcFuel.TANK_USED_SECOND)))
                                )
                cur_tank_yes = true; else cur_tank_yes = false;

			// A missed record restarts the rest from empty before this record's own volume is
			// added.
			if(item.MISSED > 0)	vol_rest = 0;

			//просчитаем остаток
			switch(item.MARK){
				case 1: {
					next_mark_changed_all = i;
					next_mark_changed_rest = 0;
					break; //путевой
				}
				case 2: {
					vol_rest += item.VOLUME; 
					if(item.VOLUME > 0) next_mark_changed_rest = i;
					next_mark_changed_all = 0; 
					break; //заправка полный бак
				}
				case 4: {
					vol_rest += item.VOLUME; 
					next_mark_changed_all = i; 
					next_mark_changed_rest = 0;
					break; //заправка не полный бак
				}				
				case 10: 
				case 12: 
				case 6: 
				case 7: 
				case 8: {
					next_mark_changed_all = i; //отметки ТО
                    next_mark_changed_rest = 0;
                    break;
				}
			}			

            // When the tank comes back into use, the references jump to the current change points
            // so the unused stretch is not charged as consumption.
            if(cur_tank_yes && !last_tank_yes){
                ref_mileage = next_mark_changed_all;
                ref_rest = next_mark_changed_rest;
            }

            if(cur_tank_yes || last_tank_yes){

                //рассчитываем остаток
                float used = 0;

                // Distance-based usage. Example: references at 10000 and 10400 charge
                // calcVolume(400, consumption_sr) against the rest.
                if(next_mark_changed_all > 0 && ref_mileage > 0) //по поездкам
                {
                    used = UtilFuel.calcVolume(FUELS.get(next_mark_changed_all).MILEAGE - FUELS.get(ref_mileage).MILEAGE, stat.consumption_sr);
                    vol_rest -= used; 
                }
                else if(next_mark_changed_all + next_mark_changed_rest > 0 && ref_mileage + ref_rest > 0) //по времени
                {
                    // Time-based fallback, used when only a refill-with-volume reference exists.
                    // The day count is absolute, so the order of the two dates does not matter.
                    int mark_index = ((next_mark_changed_all > 0) ? next_mark_changed_all : next_mark_changed_rest);
                    int ref_index = ((ref_mileage > 0) ? ref_mileage : ref_rest);
                    int diff_day = Math.abs(UtilCalendar.CalcDayDiff(FUELS.get(mark_index).DATE, FUELS.get(ref_index).DATE));
                    // Uses the last daily volume when mileage prediction is switched on and a last
                    // consumption exists; otherwise it uses the average.
                    used = diff_day * (AppSett.sett_mileage_prediction != 0 && stat.consumption_last!=0 ? stat.volume_day_last : stat.volume_day_sr);
                    vol_rest -= used;
                }
            }

            if(vol_rest<0) vol_rest = 0;
            // Caps the rest at the capacity of the tank this instance analyses.
            if(vol_rest>(tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME))
                vol_rest = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME;

            // The mileage reference moves to any record with a higher mileage than the current
            // reference, so the next distance is measured from here.
            if(item.MILEAGE>FUELS.get(ref_mileage).MILEAGE) ref_mileage = i;

			// Applied after usage is subtracted. A refill leaves at least its own volume in the
			// tank, and the reference marks replace the rest with the vehicle's stored values or
			// with the entered TANK_REST plus the filled volume.
			switch(item.MARK){
				case 1: ref_rest = 0; break; //путевой
                case 2: {
                    if(vol_rest<item.VOLUME) vol_rest = item.VOLUME;
					if(item.VOLUME>0) ref_rest = i;
					break;
				}//заправка полный бак
				case 4: {
					if(vol_rest<item.VOLUME) vol_rest = item.VOLUME;
					ref_rest = 0; 
					break; } //заправка не полный бак
                case 6:{
                    //последняя отметка на полный бак
                    vol_rest = FactoryVehicle.getCurrentVeh(context).getTankVolumeRest(tank_number);
                    ref_rest = 0;
                    break;
                }
                case 7: {
                    vol_rest = item.TANK_REST + item.VOLUME; //последняя отметка на остаток
                    ref_rest = 0;
                    break;
                }
                case 8:{
                    //последняя отметка на введеный остаток
					vol_rest = FactoryVehicle.getCurrentVeh(context).getTankVolumeRest(tank_number) + item.VOLUME;
					ref_rest = 0;
					break;
				}
                case 10:
                case 12:{
                    vol_rest = FactoryVehicle.getCurrentVeh(context).getTankVolume(tank_number);
                    ref_rest = 0;
                    break;
                }
            }

            last_tank_yes = cur_tank_yes;
		}

        stat.vol_rest = vol_rest;
        stat.last_mileage = FUELS.get(ref_mileage).MILEAGE;
        // Date of the last change point; it falls back to record 0 when none was set.
        Calendar c_prefer = FUELS.get(next_mark_changed_all>0?next_mark_changed_all:next_mark_changed_rest).DATE_CALENDAR;

        // When the last record concerns this tank and calc_rest_period is 0, daily usage since the
        // last change point is taken off the rest and the result is clamped again.
        if(cur_tank_yes && AppSett.calc_rest_period == 0){ //если последняя заправка текущая и идет пересчет по периоду
            if(AppSett.sett_mileage_prediction != 0 && stat.consumption_last != 0)
                stat.vol_rest = stat.vol_rest - UtilCalendar.CalcLastDayDiff(c_prefer) * stat.volume_day_last;
            else
                stat.vol_rest = stat.vol_rest - UtilCalendar.CalcLastDayDiff(c_prefer) * stat.volume_day_sr;
            if(stat.vol_rest<0) stat.vol_rest=0;
            if(stat.vol_rest > FactoryVehicle.getCurrentVeh(context).getTankVolume(tank_number)) stat.vol_rest=FactoryVehicle.getCurrentVeh(context).getTankVolume(tank_number);
        }

        // mileage_rest and day_rest use the rest projected to today, while mileage_prediction adds
        // the un-projected local vol_rest to last_mileage. Example: 20 litres at 4 litres per day
        // gives day_rest 5.
        int days = UtilCalendar.CalcLastDayDiff(c_prefer);
        if(AppSett.sett_mileage_prediction == 0){
            stat.mileage_rest = Math.round(stat.consumption_sr>0 ? UtilFuel.calcMileage(stat.vol_rest, stat.consumption_sr) : 0);
            stat.day_rest = Math.round(stat.volume_day_sr>0 ? stat.vol_rest/stat.volume_day_sr : 0);
            stat.mileage_prediction = stat.last_mileage + Math.round(stat.consumption_sr>0 ? UtilFuel.calcMileage(vol_rest, stat.consumption_sr) : 0);
            stat.mileage_prediction_now = (int)(stat.last_mileage + days * stat.mileage_day_sr);
        }
        else{ //используем последний расход для прогнозирования
            stat.mileage_rest = Math.round(stat.consumption_last>0 ? UtilFuel.calcMileage(stat.vol_rest, stat.consumption_last) : 0);
            stat.day_rest = Math.round(stat.volume_day_last>0 ? stat.vol_rest/stat.volume_day_last : 0);
            stat.mileage_prediction = stat.last_mileage + Math.round(stat.consumption_last>0 ? UtilFuel.calcMileage(vol_rest, stat.consumption_last) : 0);
            stat.mileage_prediction_now = (int)(stat.last_mileage + days * stat.mileage_day_last);
        }
	}

    /**
     * Walks from the last record down to index 1. Each record with MARK >= 6 hands its interval
     * results to the records before it, up to the previous such mark. Example: marks 6, 2, 4, 10
     * with VOLMIL 8 on the 10 make records 1 and 2 show 8. Records after the last mark get zeros
     * and record 0 is never touched.
     */
    private void CloneFields(){
        Log.i("Service", "Fuel CloneFields started");
        float last_vmil = 0, last_vday = 0, last_mmil = 0, last_mday = 0;
        for(int i = FUELS.size()-1; i > 0; i--){
            if(FUELS.get(i).MARK>=6){
                last_vmil = FUELS.get(i).VOLMIL;
                last_mmil = FUELS.get(i).COSTMIL;
                last_vday = FUELS.get(i).VOLDAY;
                last_mday = FUELS.get(i).MILDAY;
            }
            else{
                FUELS.get(i).VOLMIL = last_vmil;
                FUELS.get(i).COSTMIL = last_mmil;
                FUELS.get(i).VOLDAY = last_vday;
                FUELS.get(i).MILDAY = last_mday;
            }
        }
        Log.i("Service", "Fuel CloneFields finished");
    }

    /**
     * Only when show_consumption_true is set, each run of equal VOLMIL and COSTMIL values takes
     * the value of the next later run, and the final record gets 0. Example: VOLMIL 3, 5, 5, 8, 8
     * at indexes 1..5 become 5, 8, 8, 8, 0. Comparisons use the raw value read before overwriting.
     */
    private void DoTrueConsumption(){
        Log.i("Service", "Fuel DoTrueConsumption started");
        if(AppSett.show_consumption_true) {
            float mil_first = -1, mil_for_last_nonzero = -1, drg_first = -1, drg_for_last_nonzero = -1;
            for (int i = FUELS.size() - 1; i > 0; i--) {
                if (mil_first != FUELS.get(i).VOLMIL || mil_for_last_nonzero == -1) {
                    mil_for_last_nonzero = mil_first;
                }
                mil_first = FUELS.get(i).VOLMIL;
                if (mil_first == FUELS.get(i).VOLMIL && mil_for_last_nonzero != -1) {
                    FUELS.get(i).VOLMIL = mil_for_last_nonzero;
                } else {
                    if (mil_for_last_nonzero == -1) {
                        FUELS.get(i).VOLMIL = 0;
                    }
                }
                if (drg_first != FUELS.get(i).COSTMIL || drg_for_last_nonzero == -1) {
                    drg_for_last_nonzero = drg_first;
                }
                drg_first = FUELS.get(i).COSTMIL;
                if (drg_first == FUELS.get(i).COSTMIL && drg_for_last_nonzero != -1) {
                    FUELS.get(i).COSTMIL = drg_for_last_nonzero;
                } else {
                    if (drg_for_last_nonzero == -1) {
                        FUELS.get(i).COSTMIL = 0;
                    }
                }
            }
        }
        Log.i("Service", "Fuel DoTrueConsumption finished");
    }

	/**
	 * Run after Calculation. Copies VOLMIL and COSTMIL into the CONSUMPTION and TRIP_COST slot of
	 * the record's CURRENT_TANK (any value other than TANK_FIRST goes to the second slot). Changed
	 * non-virtual records are saved, then the latest prices are saved to the fuel types.
	 */
	public void CalcRefillDB(){
        Log.i("Service", "Fuel CalcRefillDB started");
		for(int i=0;i<FUELS.size();i++){
			// Mark 1 records are always flagged as changed, so every non-virtual one is saved on
			// each run.
			boolean path = (FUELS.get(i).MARK == 1); //true - путевой

            boolean changed = false;

            if(FUELS.get(i).CURRENT_TANK == TANK_FIRST) {
                if (!path && FUELS.get(i).CONSUMPTION[TANK_FIRST] == FUELS.get(i).VOLMIL &&
                        FUELS.get(i).TRIP_COST[TANK_FIRST] == FUELS.get(i).COSTMIL)
                    changed = false;
                else
                    changed = true;
                FUELS.get(i).CONSUMPTION[TANK_FIRST] = FUELS.get(i).VOLMIL;
                FUELS.get(i).TRIP_COST[TANK_FIRST] = FUELS.get(i).COSTMIL;
            }
            else{
                if (!path && FUELS.get(i).CONSUMPTION[TANK_SECOND] == FUELS.get(i).VOLMIL &&
                        FUELS.get(i).TRIP_COST[TANK_SECOND] == FUELS.get(i).COSTMIL)
                    changed = false;
                else
                    changed = true;
                FUELS.get(i).CONSUMPTION[TANK_SECOND] = FUELS.get(i).VOLMIL;
                FUELS.get(i).TRIP_COST[TANK_SECOND] = FUELS.get(i).COSTMIL;
            }

			if(changed) FUELS.get(i).setChanged();
			if(FUELS.get(i).isChanged() && !FUELS.get(i).VIRTUAL){
				FUELS.get(i).update();
			}
		}
		//заполняем поля для инстанции
		for(int i=0;i<last_price.length;i++){
			if(last_price[i]>0) {
                ItemFuelType item = FactoryFuelType.get(context, i);
                if (item != null) {
                    item.LAST_PRICE = last_price[i];
                    item.update();
                }
            }
		}
        Log.i("Service", "Fuel CalcRefillDB finished");
	}
	
	/**
	 * day_first comes from the first reference mark (record 0 if there was none), day_last from
	 * the last one, and the "prefer" date from the last record with volume. stat_date_fulldiff is
	 * the span that CalcFullStat divides by.
	 */
	private void CalcDates(){
		if(stat_date_final_first<0) stat_date_final_first = 0;
		day_first = FUELS.size()>stat_date_final_first ? FUELS.get(stat_date_final_first).DATE_CALENDAR : Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		Calendar day_last = (FUELS.size()>stat_date_final_last ? FUELS.get(stat_date_final_last).DATE_CALENDAR : Calendar.getInstance());
        Calendar day_last_prefer = (FUELS.size()>stat_date_volume_last ? FUELS.get(stat_date_volume_last).DATE_CALENDAR : Calendar.getInstance());
		stat.diff_to_last_any_date = UtilCalendar.CalcDayDiff(day_last_prefer,now);
        stat_date_fulldiff = UtilCalendar.CalcDayDiff(day_first,day_last);
	}

	/**
	 * Sums the fuel put in between the opening and closing reference marks and corrects it by the
	 * rest at both ends. Example: opening mark 6 with a stored rest of 10, refills of 30 and 25,
	 * closing mark 7 with TANK_REST 15 gives 55 - 15 + 10 = 50. Over 10000..10800 that yields
	 * calcConsumption(50 - missed, 800 * MIL_COEF).
	 */
	private void CalcFullStat(){
		// Volumes of marks 2, 4 and 10 count only after the opening index, and those of marks 7, 8
		// and 12 only before the closing index, so a fill is never counted on both sides of a
		// measured rest.
		for(int i=ind_last_before;i<ind_last_middle+1;i++){
            switch(FUELS.get(i).MARK){
                case 10:
                    if(FUELS.get(i).VOLUME > 0 && i > ind_last_before) stat_vol_sym_clear += FUELS.get(i).VOLUME;
                    if(stat_vol_rest_first == -1) stat_vol_rest_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME;
                    stat_vol_rest_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME;
                    break;
                case 12:
                    if(FUELS.get(i).VOLUME > 0 && i < ind_last_middle) stat_vol_sym_clear += FUELS.get(i).VOLUME;
                    if(stat_vol_rest_first == -1) stat_vol_rest_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    stat_vol_rest_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    break;
				case 4:
                    if(FUELS.get(i).VOLUME > 0 && i > ind_last_before) stat_vol_sym_clear += FUELS.get(i).VOLUME; break;
				case 2:
                    if(FUELS.get(i).VOLUME > 0 && i > ind_last_before) stat_vol_sym_clear += FUELS.get(i).VOLUME; break;
				case 7:
					if(FUELS.get(i).VOLUME > 0 && i < ind_last_middle) stat_vol_sym_clear += FUELS.get(i).VOLUME;
                    if(stat_vol_rest_first == -1) stat_vol_rest_first = FUELS.get(i).TANK_REST;
                    stat_vol_rest_last = FUELS.get(i).TANK_REST;
                    break;
                case 8:
                    if(FUELS.get(i).VOLUME > 0 && i < ind_last_middle) stat_vol_sym_clear += FUELS.get(i).VOLUME;
                    if(stat_vol_rest_first == -1) stat_vol_rest_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    stat_vol_rest_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    break;
				case 6:{
                    if(stat_vol_rest_first == -1) stat_vol_rest_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    stat_vol_rest_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    break;
                }
                case 1:
                default:    break;
            }

            // Only mileages of records whose CURRENT_TANK is this tank count. The first may come
            // from the opening record, the last only from records after it.
            if(FUELS.get(i).MILEAGE > 0 && FUELS.get(i).CURRENT_TANK == tank_number){
                if(stat_mile_first_clear == 0) stat_mile_first_clear = FUELS.get(i).MILEAGE;
                if(i > ind_last_before) stat_mile_last_clear = FUELS.get(i).MILEAGE;
            }
		}
    	stat_vol_sym_clear = stat_vol_sym_clear - stat_vol_rest_last + stat_vol_rest_first;

        if(stat_mile_last_clear > stat_mile_first_clear)
		stat_mile_sym_clear = stat_mile_last_clear - stat_mile_first_clear;

        if(stat_vol_sym_clear>0 && stat_mile_sym_clear>0)
            stat.consumption_sr = UtilFuel.calcConsumption(stat_vol_sym_clear - stat_volume_sym_missed, (stat_mile_sym_clear - stat_mile_sym_missed) * FactoryVehicle.getCurrentVeh(context).MIL_COEF);
        else
            stat.consumption_sr = 0;

        if(stat.volume_sym>0 && stat.cost_sym>0)
			stat.price_sr = stat.cost_sym/stat.volume_sym;
		else
			stat.price_sr = 0;

		if(stat.volume_sym>0 && stat.count_vol>0)
			stat.volume_sr = stat.volume_sym/stat.count_vol;
		else
			stat.volume_sr = 0;

		if(stat.cost_sym>0 && stat.count_vol>0)
			stat.cost_sr = stat.cost_sym/stat.count_vol;
		else
			stat.cost_sr = 0;

		// Cost is not summed directly: the average price times the clear volume, scaled by
		// calc_trip_cost_coef, is divided by the net distance. The clear cost sum only gates the
		// calculation.
		if(stat_cost_sym_clear>0 && stat_mile_sym_clear>0)
        stat.trip_cost_sr = (AppSett.calc_trip_cost_coef * (stat.price_sr * stat_vol_sym_clear))/((stat_mile_sym_clear - stat_mile_sym_missed) * FactoryVehicle.getCurrentVeh(context).MIL_COEF);
		else
        stat.trip_cost_sr = 0;

		// Distance between the first and last records with volume, per interval. Example:
		// 10000..13000 over 4 miled records gives 3000 / 3 = 1000.
		if( stat_mile_volume_sym > 0 && stat.count_refill_miled>1)
			stat.mileage_sr = stat_mile_volume_sym/(stat.count_refill_miled-1);
		else
			stat.mileage_sr = 0;

		if((stat_vol_sym_clear>0) && (stat_date_fulldiff != 0))
		stat.volume_day_sr = stat_vol_sym_clear/stat_date_fulldiff;
		else
			stat.volume_day_sr = 0;

		// When no clear distance or day span exists, the last daily mileage stands in for the
		// average.
		if((stat_mile_sym_clear>0) && (stat_date_fulldiff != 0))
		stat.mileage_day_sr = (float) stat_mile_sym_clear/stat_date_fulldiff;
		else
        stat.mileage_day_sr = stat.mileage_day_last;
	}
	
	/**
	 * Only records with volume update the "last" values. The price delta compares with the
	 * previous record that had volume and is 0 for the first. Example: 1.50 followed by 1.62 gives
	 * 0.12. last_mark falls back to 0 when MARK is outside data_mark_array.
	 */
	private void CalcLast(int i){
		if(FUELS.get(i).VOLUME>0){
			last_price[FUELS.get(i).ID_FUELTYPE] = FUELS.get(i).VOLUMECOST;
			float prev_volumecost = stat.last_volumecost;
			stat.last_volume = FUELS.get(i).VOLUME;
			stat.last_volumecost = FUELS.get(i).VOLUMECOST;
			stat.last_cost = FUELS.get(i).COST;
			stat.last_volumecost_diff  = prev_volumecost>0 ? stat.last_volumecost - prev_volumecost : 0;
			String[] mark_array = context.getResources().getStringArray(R.array.data_mark_array);
			stat.last_mark  = FUELS.get(i).MARK>=0 && FUELS.get(i).MARK<mark_array.length ? FUELS.get(i).MARK : 0;
			stat.volume_max = getMax(stat.volume_max, FUELS.get(i).VOLUME);
			stat.volume_min = getMinNotZero(stat.volume_min, FUELS.get(i).VOLUME);
			stat.price_max = getMax(stat.price_max, FUELS.get(i).VOLUMECOST);
			stat.price_min = getMinNotZero(stat.price_min, FUELS.get(i).VOLUMECOST);
			if(FUELS.get(i).VOLUMECOST>0)	stat.price_last = FUELS.get(i).VOLUMECOST;
		}
	}
	
	/**
	 * Core per-record step. It updates the interval accumulators, derives this record's
	 * MILEAGE_ADD, VOLMIL, COSTMIL, DAY_DIFF, VOLDAY and MILDAY, flags changes, and folds values
	 * into stat. A mark from 6 upwards first closes the running interval with the values computed
	 * here; the final switch then reopens the interval at the same record.
	 */
	private void CalcCommon(int i){
		ItemRefill temp_item = FUELS.get(i);

        // Same relevance test as in CalcVolumeRest; it drives the turned-off mileage tracking
        // below.
        thisTankTurned = !FactoryVehicle.getCurrentVeh(context).isBiFuel() || (temp_item.USED_TANK == CalcFuel.TANK_USED_BOTH ||
                 temp_item.USED_TANK != CalcFuel.TANK_USED_BOTH && ((tank_number == CalcFuel.TANK_FIRST && temp_item.USED_TANK == CalcFuel.TANK_USED_FIRST) ||
                (CalcFuel.TANK_SECOND == tank_number && temp_item.USED_TANK == CalcFuel.TANK_USED_SECOND)));

		if(i==0){
			day_final_first = temp_item.DATE_CALENDAR;
			day_final_last = temp_item.DATE_CALENDAR;
		}

		// Closing side. Marks 6, 7, 8 and 12 record the rest and date at this point; mark 10
		// assumes a full tank and also adds its fill, while 2 and 4 only add volume and cost. The
		// cost of the rest uses the record's price when positive, otherwise the last known price.
		switch(temp_item.MARK){
			case 8:	{
				temp_mile_final_last = temp_item.MILEAGE;
				if(stat_date_final_first<0) stat_date_final_first = i;
				stat_date_final_last = i;
				vol_rest_final_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
				day_final_last = temp_item.DATE_CALENDAR;
                cost_rest_final_last = vol_rest_final_last * ((temp_item.VOLUMECOST>0) ? temp_item.VOLUMECOST : price_rest_last);
				break;
				}
			case 7:	{
				temp_mile_final_last = temp_item.MILEAGE;
				if(stat_date_final_first<0) stat_date_final_first = i;
				stat_date_final_last = i;
				vol_rest_final_last = temp_item.TANK_REST;
				day_final_last = temp_item.DATE_CALENDAR;
                cost_rest_final_last = vol_rest_final_last * ((temp_item.VOLUMECOST>0) ? temp_item.VOLUMECOST : price_rest_last);
				break;
				}
			case 6:	{
				temp_mile_final_last = temp_item.MILEAGE;
				if(stat_date_final_first<0) stat_date_final_first = i;
				stat_date_final_last = i;
				vol_rest_final_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
				day_final_last = temp_item.DATE_CALENDAR;
                cost_rest_final_last = vol_rest_final_last * price_rest_last;
				break;
				}
			case 12:{
				temp_mile_final_last = temp_item.MILEAGE;
				if(stat_date_final_first<0) stat_date_final_first = i;
				stat_date_final_last = i;
				vol_rest_final_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                cost_rest_final_last = vol_rest_final_last * ((temp_item.VOLUMECOST>0) ? temp_item.VOLUMECOST : price_rest_last);
				day_final_last = temp_item.DATE_CALENDAR;
				break;
				}
			case 10:{
				temp_volume_final += temp_item.VOLUME;
                temp_cost_final += temp_item.COST;
				temp_mile_final_last = temp_item.MILEAGE;
				vol_rest_final_last = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME;
                cost_rest_final_last = vol_rest_final_last * ((temp_item.VOLUMECOST>0) ? temp_item.VOLUMECOST : price_rest_last);
				if(stat_date_final_first<0) stat_date_final_first = i;
				stat_date_final_last = i;
				day_final_last = temp_item.DATE_CALENDAR;
				break;
				}
			case 4:	{
				temp_volume_final += temp_item.VOLUME;
                temp_cost_final += temp_item.COST;
				break;
				}
			case 2:{
				temp_volume_final += temp_item.VOLUME;
                temp_cost_final += temp_item.COST;
				break;
				}
			case 1:	{
				break;
				}
			default:	break;
		}

        // stat_date_volume_last feeds CalcDates' date of the last record with volume.
        if(temp_item.VOLUME>0){
            stat.count_vol++;
            stat_date_volume_last = i;
        }

        // Mileage while this tank is unused is summed across switches. Example: off at 12000 and
        // on again at 12300 removes 300 from the next interval distance.
        if(!thisTankTurned && lastTankTurned){
            turned_off_mileage_start = temp_item.MILEAGE;
        }
        if(thisTankTurned && !lastTankTurned){
            turned_off_mileage_end = temp_item.MILEAGE;
            if(turned_off_mileage_end > 0 && turned_off_mileage_start > 0) turned_off_mileage_sum += (turned_off_mileage_end - turned_off_mileage_start);
            turned_off_mileage_start = turned_off_mileage_end = 0;
        }
        // A reference mark during an unused stretch closes that stretch and starts a new one from
        // this mileage, so the stretch is charged to the interval it falls in.
        if(!thisTankTurned && !lastTankTurned &&
                (temp_item.MARK == 12 || temp_item.MARK == 10 || temp_item.MARK == 8 || temp_item.MARK == 7)){
            turned_off_mileage_end = temp_item.MILEAGE;
            if(turned_off_mileage_end > 0 && turned_off_mileage_start > 0) {
                turned_off_mileage_sum += (turned_off_mileage_end - turned_off_mileage_start);
                turned_off_mileage_start = temp_item.MILEAGE;
                turned_off_mileage_end = 0;
            }
        }

		// Fuel burned in the interval. Example: opened by mark 10 on a 50 litre tank, then a
		// refill of 30 and a closing mark 10 filling 35, gives 50 + 65 - 50 = 65 litres.
		this.vol_rest_final = vol_rest_final_first + this.temp_volume_final - this.vol_rest_final_last; //попутно можно считать затраты
        cost_rest_final = cost_rest_final_first + temp_cost_final - cost_rest_final_last;

        // The distance is net of unused mileage, and the unused sum is cleared once it has been
        // applied so it is not subtracted twice.
        if(temp_mile_final_last > 0 && temp_mile_final_first > 0 && temp_mile_final_last > temp_mile_final_first) {
            temp_mile_final = temp_mile_final_last - temp_mile_final_first - turned_off_mileage_sum;
            turned_off_mileage_sum = 0;
        }
        else
            temp_mile_final = 0;

		// Once a missed record is met, the interval's distance and volume move into the missed
		// totals and its outputs become zero until a reference mark clears the flag.
		if(temp_item.MISSED > 0 && temp_item.STAGE > STAGE_BEFORE) missed = true;
        lastTankTurned = thisTankTurned;

		if(missed){
			stat_mile_sym_missed += temp_mile_final;
			stat_volume_sym_missed += temp_volume_final;
			this.vol_rest_final = 0;
			temp_volume_final = 0;
            temp_cost_final = 0;
            temp_mile_final = 0;
		}

		//рассчитываем полученные значения в БД
		int old_mileage_add = temp_item.MILEAGE_ADD;
		float old_volmil = temp_item.VOLMIL;
		float old_costmil = temp_item.COSTMIL;
		float old_volday = temp_item.VOLDAY;
		float old_milday = temp_item.MILDAY;

		// stat.mileage_last still holds the previous mileage for this tank at this point, because
		// it is updated further down. Example: 10250 after 10000 gives 250.
		if(temp_item.MILEAGE>0 && stat.mileage_last>0 && temp_item.MILEAGE>stat.mileage_last)
			temp_item.MILEAGE_ADD = temp_item.MILEAGE - stat.mileage_last; // расстояние от предыдущего до этого
		else
			temp_item.MILEAGE_ADD = 0;
		
		// Only reference marks get interval results. COSTMIL, VOLDAY and MILDAY are assigned only
		// when their conditions hold; otherwise they keep the values the record already had.
		if(temp_item.MARK >= 6 && vol_rest_final>0 && temp_mile_final>0){
			temp_item.VOLMIL =  UtilFuel.calcConsumption(vol_rest_final, temp_mile_final * temp_item.MIL_COEF); //потребление
        }
		else
			temp_item.VOLMIL = 0;

        // Example: a cost of 90 over 600 distance units with a coefficient of 1 gives 0.15 per
        // unit.
        if(temp_item.MARK >= 6 && temp_mile_final!=0) temp_item.COSTMIL = AppSett.calc_trip_cost_coef * cost_rest_final/(temp_mile_final * temp_item.MIL_COEF);

		//дней прошло между заправками
		temp_item.DAY_DIFF = UtilCalendar.CalcDayDiff(day_final_first, day_final_last);
		
		//расход л в день
		if(temp_item.MARK >= 6 && vol_rest_final>0 && temp_mile_final>0){
			float vol_day = 0;
			if(temp_item.DAY_DIFF != 0)
			vol_day += vol_rest_final/temp_item.DAY_DIFF;
			if(vol_rest_final<2) vol_day = 0; //если бак меньше двух то эта инфа сомнительна
			temp_item.VOLDAY = vol_day;
		}

		//мили в день
		if(temp_item.MARK >= 6 && temp_mile_final>0){
			float mil_day = 0;
			if(temp_item.DAY_DIFF != 0 && temp_mile_final>=2)
				mil_day += temp_mile_final/temp_item.DAY_DIFF;
			temp_item.MILDAY = mil_day;
		}

		// Flagging only real differences lets CalcRefillDB skip saving unchanged records.
		if(old_mileage_add != temp_item.MILEAGE_ADD
		|| old_volmil != temp_item.VOLMIL
        || old_costmil != temp_item.COSTMIL
		|| old_volday != temp_item.VOLDAY
		|| old_milday != temp_item.MILDAY) 
			temp_item.setChanged();

		//заполняем переменные стат
        if(temp_item.VOLUME>0) stat.volume_sym = stat.volume_sym + temp_item.VOLUME;

		if(stat_date_first==0 && temp_item.DATE > 0) stat_date_first = temp_item.DATE;

		//вычисляем последний пробег с подозрением на ошибку ввода
		if(!temp_item.VIRTUAL && temp_item.MILEAGE > 0){
            // The hint comes from the vehicle's check of the entered mileage against the date;
            // virtual records are excluded.
            stat.mileage_last_hint = FactoryVehicle.getCurrentVeh(context).getMileageEntered(temp_item.MILEAGE, temp_item.DATE);
            stat.date_last_hint = temp_item.DATE;
        }

		// Only records of this tank define the first and last mileage used for mileage_sym.
		if(FUELS.get(i).MILEAGE>0 && FUELS.get(i).CURRENT_TANK == tank_number){
            if(stat.mile_first==0) stat.mile_first = temp_item.MILEAGE;	//первый пробег
            stat.mileage_last = temp_item.MILEAGE; //последний пробег для мили дней(с пробегом)
		}

		if(stat.mileage_last > stat.mile_first)			//штатный суммарный пробег
		stat.mileage_sym = stat.mileage_last - stat.mile_first;

		if(stat_mile_volume_first == 0 && temp_item.MILEAGE > 0 && temp_item.VOLUME>0) stat_mile_volume_first = temp_item.MILEAGE;
		//это последний пробег с литрами, по нему считается средний пробег
		if(temp_item.MILEAGE > 0 && temp_item.VOLUME>0) stat.mile_volume_last = temp_item.MILEAGE;
		//это последний пробег без изменения знака, по нему считается прогноз
		if(temp_item.VOLUME>0){
            stat.mile_volume_last_with_zero = temp_item.MILEAGE;
            if(temp_item.DATE > 0)	stat.date_last = temp_item.DATE; // последняя дата, определяется для анализа бака
        }

		//операции с переменными в структуре
		if(stat.mile_volume_last > stat_mile_volume_first)
		stat_mile_volume_sym = stat.mile_volume_last - stat_mile_volume_first;

		// getMinNotZero keeps zero values from ever becoming the minimum; negative starting values
		// count as unset in getMin.
		stat.mileage_max = getMax(stat.mileage_max,temp_item.MILEAGE_ADD);
		stat.mileage_min = getMinNotZero(stat.mileage_min,temp_item.MILEAGE_ADD);
		stat.consumption_max = getMax(stat.consumption_max,temp_item.VOLMIL);
        stat.consumption_min = getMinNotZero(stat.consumption_min,temp_item.VOLMIL);
		// The difference needs a positive previous and current value. Example: 7.5 after 8.0 gives
		// -0.5.
		if(stat.consumption_last>0 && temp_item.VOLMIL>0) stat.consumption_dif = temp_item.VOLMIL - stat.consumption_last;
		if(temp_item.VOLMIL>0) stat.consumption_last = temp_item.VOLMIL;
		stat.volume_day_max = getMax(stat.volume_day_max,temp_item.VOLDAY);
		stat.volume_day_min = getMinNotZero(stat.volume_day_min,temp_item.VOLDAY);
		if(temp_item.VOLDAY>0) stat.volume_day_last = temp_item.VOLDAY;
		stat.mileage_day_max = getMax(stat.mileage_day_max,temp_item.MILDAY);
        stat.mileage_day_min = getMinNotZero(stat.mileage_day_min,temp_item.MILDAY);
		if(temp_item.MILDAY>0) stat.mileage_day_last = temp_item.MILDAY;
        stat.trip_cost_max = getMax(stat.trip_cost_max,temp_item.COSTMIL);
        stat.trip_cost_min = getMinNotZero(stat.trip_cost_min,temp_item.COSTMIL);
        if(stat.trip_cost_last>0 && temp_item.COSTMIL>0 && temp_item.COSTMIL!=stat.trip_cost_last) stat.trip_cost_dif = temp_item.COSTMIL - stat.trip_cost_last;
        if(temp_item.COSTMIL>0) stat.trip_cost_last = temp_item.COSTMIL;
		if(temp_item.COST>0) stat.cost_sym = stat.cost_sym + temp_item.COST;
		stat.cost_max = getMax(stat.cost_max,temp_item.COST);
		stat.cost_min = getMinNotZero(stat.cost_min,temp_item.COST);

		// Opening side. Marks 6 and 10 start with empty sums, while 7, 8 and 12 seed the sums with
		// their own volume and cost so those count in the next interval. Mark 6 keeps the previous
		// price_rest_last; the others take this record's price.
		switch(temp_item.MARK){
		case 1:
		case 2:
		case 4: break;
		case 6: {
                    vol_rest_final_first = temp_volume_final = 0;
                    cost_rest_final_first = temp_cost_final = 0;
                    temp_mile_final_first = temp_item.MILEAGE; //первый пробег для остатка(сумма с предыдущим заправками)
                    vol_rest_final_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
                    day_final_first = temp_item.DATE_CALENDAR; //первая дата для остатка(сумма с предыдущим заправками)
                    cost_rest_final_first = price_rest_last * vol_rest_final_first;
                    missed = false;
                    break; } //отметка на полный бак
		case 7: {
					temp_volume_final = temp_item.VOLUME; temp_cost_final = temp_item.COST;
					temp_mile_final_first = temp_item.MILEAGE; //первый пробег для остатка
					vol_rest_final_first = temp_item.TANK_REST;
					day_final_first = temp_item.DATE_CALENDAR; //первая дата для остатка
					price_rest_last = temp_item.VOLUMECOST;
                    cost_rest_final_first = price_rest_last * vol_rest_final_first;
                    missed = false;
                        break; } //отметка на остаток
		case 8: {
					temp_volume_final = temp_item.VOLUME; temp_cost_final = temp_item.COST;
					temp_mile_final_first = temp_item.MILEAGE; //первый пробег для остатка
					vol_rest_final_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
					day_final_first = temp_item.DATE_CALENDAR; //первая дата для остатка
					price_rest_last = temp_item.VOLUMECOST;
					cost_rest_final_first = price_rest_last * vol_rest_final_first;
					missed = false;
                    break; } //отметка на остаток
		case 10: {
                    vol_rest_final_first = temp_volume_final = 0;
                    cost_rest_final_first = temp_cost_final = 0;
                    temp_mile_final_first = temp_item.MILEAGE;//первый пробег для остатка
                    vol_rest_final_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME;
                    day_final_first = temp_item.DATE_CALENDAR;//первая дата для остатка
				price_rest_last = temp_item.VOLUMECOST;
				cost_rest_final_first = price_rest_last * vol_rest_final_first;
				missed = false;
                    break; }
		case 12: {
					temp_volume_final = temp_item.VOLUME; temp_cost_final = temp_item.COST;
					temp_mile_final_first = temp_item.MILEAGE; //первый пробег для остатка
					vol_rest_final_first = tank_number != CalcFuel.TANK_SECOND ? FactoryVehicle.getCurrentVeh(context).TANK_0_VOLUME_REST : FactoryVehicle.getCurrentVeh(context).TANK_1_VOLUME_REST;
					day_final_first = temp_item.DATE_CALENDAR; //первая дата для остатка
					price_rest_last = temp_item.VOLUMECOST;
					cost_rest_final_first = price_rest_last * vol_rest_final_first;
					missed = false;
                    break; }
		}
	}
	
	/**
	 * Called only for MIDDLE records. It sums the refill costs inside the span; marks 7, 8 and 12
	 * count only when the next record is also MIDDLE, so the closing mark's cost is left out.
	 * CalcFullStat uses the sum to decide whether trip_cost_sr is computed.
	 */
	private void CalcMiddle(int i){
		switch(FUELS.get(i).MARK){
		case 1: break; //путевой
		case 8: if(i<FUELS.size()-1 && FUELS.get(i+1).STAGE == STAGE_MIDDLE && FUELS.get(i).COST>0) stat_cost_sym_clear += FUELS.get(i).COST; break; //отметка на остаток
		case 6: break; //отметка на полный бак
		case 4: if(FUELS.get(i).COST>0) stat_cost_sym_clear += FUELS.get(i).COST; break; //заправка не полный бак
        case 2: if(FUELS.get(i).COST>0) stat_cost_sym_clear += FUELS.get(i).COST; break; //заправка
        case 10: if(FUELS.get(i).COST>0) stat_cost_sym_clear += FUELS.get(i).COST; break;
        case 7: if(i<FUELS.size()-1 && FUELS.get(i+1).STAGE == STAGE_MIDDLE && FUELS.get(i).COST>0) stat_cost_sym_clear += FUELS.get(i).COST; break;
        case 12: if(i<FUELS.size()-1 && FUELS.get(i+1).STAGE == STAGE_MIDDLE && FUELS.get(i).COST>0) stat_cost_sym_clear += FUELS.get(i).COST; break;
		}
	}

	/**
	 * Marks each record's stage and counts the non-virtual records. Example: marks 2, 6, 4, 2, 10,
	 * 4 become BEFORE, BEFORE, MIDDLE, MIDDLE, MIDDLE, AFTER. With a single mark from 6 upwards
	 * there is no MIDDLE; with none, every record is BEFORE.
	 */
	private void CalcStages(){
		boolean noAfter = true, noBefore = true;
		for(int i=0;i<FUELS.size();i++){
			FUELS.get(i).STAGE = STAGE_AFTER;
			if(noBefore) FUELS.get(i).STAGE = STAGE_BEFORE;
			if(!noAfter && FUELS.get(i).MARK>=6) FUELS.get(i).STAGE = STAGE_MIDDLE;
			if(noBefore && FUELS.get(i).MARK>=6){
				noAfter = false;
				noBefore = false;
			}
			if(!FUELS.get(i).VIRTUAL){
				boolean add_mile = false;

				if(FUELS.get(i).MARK == 1){
					stat.count_path ++;
					add_mile = true;
				}

				if(FUELS.get(i).MARK == 7){
					stat.count_vrest ++;
					add_mile = true;
				}

				if(FUELS.get(i).MARK == 6 || FUELS.get(i).MARK == 8 || FUELS.get(i).MARK == 12){
					stat.count_mark ++;
					add_mile = true;
				}
				// MARK >= 8 also covers 8, 10 and 12. add_mile is a flag, so a record adds at most
				// one to count_refill_miled even when several branches set it.
				if(FUELS.get(i).MARK == 2 || FUELS.get(i).MARK == 4 || FUELS.get(i).MARK>=8){
					stat.count_refill ++;
					if(FUELS.get(i).MARK == 4 || FUELS.get(i).MARK>=8) add_mile = true;
                }

				if(FUELS.get(i).MARK == 4 || FUELS.get(i).MARK>=8) add_mile = true;

				if(FUELS.get(i).MARK == 10 || FUELS.get(i).MARK == 12){
					stat.count_full ++;
					add_mile = true;
				}
				if(add_mile){
					stat.count_refill_miled ++;
				}
			}
		}
		noAfter = true;
		// The backward pass turns AFTER records that lie before the last reference mark into
		// MIDDLE. It stops above index 0, which is always BEFORE.
		for(int i=FUELS.size()-1;i>0;i--){
			if(FUELS.get(i).MARK>=6) noAfter = false;
			if(!noAfter && FUELS.get(i).STAGE == STAGE_AFTER) FUELS.get(i).STAGE = STAGE_MIDDLE;
		}
		//запомним индексы
		for(int i=0;i<FUELS.size();i++){
			if(FUELS.get(i).STAGE == STAGE_BEFORE) ind_last_before = i; 
			if(FUELS.get(i).STAGE == STAGE_MIDDLE){
				// Stays 0 when there is no MIDDLE record; 0 cannot be a real MIDDLE index.
				if(ind_first_middle == 0) ind_first_middle = i;
                ind_last_middle = i;
            }
		}
	}


	private float getMax(float a, float b) { return (a > b) ? a : b; }
	private int getMax(int a, int b) { return (a > b) ? a : b; }
	/**
	 * A negative value means "unset", and the other value is returned. Otherwise only a positive b
	 * lower than a replaces it. Examples: getMin(-1, 5) = 5, getMin(5, 0) = 5, getMin(5, 3) = 3.
	 */
	private float getMin(float a, float b) { 
	if(b<0) return a;
	if(a<0) return b;	
	return (b > 0 && b < a) ? b : a; 
	}
	private int getMin(int a, int b) { 
	if(b<0) return a;
	if(a<0) return b;	
	return (b > 0 && b < a) ? b : a; 
	}     
}
