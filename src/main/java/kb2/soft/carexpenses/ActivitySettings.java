/*
 * Loads and saves the app's settings between the default SharedPreferences store and the static
 * fields of AppSett and AppConfig, and hosts the settings screen. The static read and write
 * methods can be called from any Context. Each one first clears its matching AddData.NEED_SETT_*
 * flag, then copies values one way. read_vehicle_preferences and readPreference both end in
 * InitUnits, which builds unit label strings and the trip-cost factor from the current vehicle and
 * the chosen calculation mode. The activity rereads the stored settings when it is created, when
 * it stops and when the user leaves the screen, so AppSett follows what the preference fragments
 * stored.
 */
package kb2.soft.carexpenses;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;
import kb2.soft.carexpenses.obj.ItemVeh;

/**
 * Settings screen that starts with a FragmentSettings and swaps in a NestedPreferencesFragment
 * when the fragment reports, through its Callback, that a nested group was chosen.
 */
public class ActivitySettings extends AppCompatActivity implements FragmentSettings.Callback
{
	/**
	 * Used both as the fragment tag and as the back stack entry name for nested pages, so each
	 * nested page can be popped back to the main list.
	 */
	private static final String TAG_NESTED = "TAG_NESTED";
	/**
	 * Set in onCreate from the application object, and used in onResume, which runs after
	 * onCreate.
	 */
	private Tracker mTracker;
	
    /**
     * Must run before InitUnits can be reached through readPreference, because InitUnits
     * dereferences AddData.CURRENT_VEH for calc_trip_cost values 0 to 7.
     */
    public static void read_vehicle_preferences(Context context)
    {
	    AddData.NEED_SETT_VEH_READ = false;

	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    // The id is stored as a string, which is why write_vehicle_preferences saves it with
	    // String.valueOf; with no stored value the id becomes 0.
	    AppSett.selected_vehicle_id = Integer.parseInt(pref.getString(
			    context.getString(R.string.pref_selected_vehicle), "0"));
	    AppSett.true_tank = pref.getBoolean(
			    context.getString(R.string.pref_true_tank), false);
	    // One-time migration: the tank numbers are corrected once, then true_tank is stored as
	    // true so later calls skip this block.
	    if (!AppSett.true_tank)
	    {
		    AddData.CorrectTankNumber();
		    AppSett.true_tank = true;

		    SharedPreferences.Editor ed = pref.edit();
		    ed.putBoolean(context.getString(R.string.pref_true_tank), AppSett.true_tank);
		    ed.apply();
	    }

	    // read vehicle preferences
	    AddData.openDB();
	    // If the cursor is null or empty, CURRENT_VEH and the unit fields keep their previous
	    // values, and InitUnits is not called from here.
	    Cursor c = AddData.db.getVeh(AppSett.selected_vehicle_id);
	    if (c != null && c.getCount() > 0)
	    {
		    c.moveToFirst();
		    AddData.CURRENT_VEH = new ItemVeh(context);
		    AddData.CURRENT_VEH.read(c);
		    // The vehicle's unit codes are used as indexes into the value arrays, so each code
		    // must lie inside the bounds of its array.
		    AppSett.unit_mileage = context.getResources().getStringArray(R.array.veh_mileage_array_value)[AddData.CURRENT_VEH.MIL_UNIT];
		    AppSett.unit_volume = context.getResources().getStringArray(R.array.veh_volume_array_value)[AddData.CURRENT_VEH.VOL_UNIT];
		    AppSett.unit_consumption = context.getResources().getStringArray(R.array.veh_volmil_array_value)[AddData.CURRENT_VEH.VOLMIL_UNIT];
		    // Column 7 of the vehicle row is taken as the currency label, which is then used by
		    // every price-based unit InitUnits builds.
		    AppSett.unit_currency = String.valueOf(c.getString(7));
		    InitUnits(context);
	    }
	    // The cursor is closed before the database, whether or not a row was found.
	    if (c != null) c.close();
	    AddData.closeDB();
    }

    /**
     * Needs AppSett.unit_currency, unit_volume and unit_mileage to be set already, and
     * AddData.CURRENT_VEH to be non-null for calc_trip_cost values 0 to 7.
     */
    private static void InitUnits(Context context)
    {
	    String[] tripcost_calc_array = context.getResources().getStringArray(R.array.sett_calc_trip_cost_array);
	    // Default label taken from the mode's array entry; cases 0 and 4 overwrite it with the
	    // single-unit string, and the other cases keep this one.
	    AppSett.unit_trip_cost = AppSett.unit_currency + "/" + tripcost_calc_array[AppSett.calc_trip_cost];
	    // Each case sets the base distance of the chosen mode, then swaps in a converted factor
	    // when the vehicle's MIL_UNIT differs from that mode's own unit. With mode 2 and MIL_UNIT
	    // 0 the factor is 100; with MIL_UNIT 1 it is 62.150406. A calc_trip_cost outside 0 to 7
	    // leaves calc_trip_cost_coef at its previous value.
	    switch (AppSett.calc_trip_cost)
	    {
		    case 0: // per Kilometr
			    AppSett.calc_trip_cost_coef = 1;
			    // The kilometre-based cases 0 to 3 keep the plain factor only when MIL_UNIT is 0;
			    // any other code takes the converted value.
			    if (AddData.CURRENT_VEH.MIL_UNIT != 0)
			    {
				    AppSett.calc_trip_cost_coef = 0.62150407f;
			    }
			    AppSett.unit_trip_cost = AppSett.unit_currency + "/" + context.getResources().getString(R.string.veh_mileage_kilometr_value);
			    break;
		    case 1: // per 10 Km
			    AppSett.calc_trip_cost_coef = 10;
			    // 6.21504 is ten times the per-kilometre factor 0.62150407 (rounded), in the same
			    // way as cases 2 and 3.
			    if (AddData.CURRENT_VEH.MIL_UNIT != 0)
			    {
				    AppSett.calc_trip_cost_coef = 6.21504f;
			    }
			    break;
		    case 2: // per 100 Km
			    AppSett.calc_trip_cost_coef = 100;
			    if (AddData.CURRENT_VEH.MIL_UNIT != 0)
			    {
				    AppSett.calc_trip_cost_coef = 62.150406f;
			    }
			    break;
		    case 3: // per 1000 Km
			    AppSett.calc_trip_cost_coef = 1000;
			    if (AddData.CURRENT_VEH.MIL_UNIT != 0)
			    {
				    AppSett.calc_trip_cost_coef = 621.504f;
			    }
			    break;
		    case 4: // per Mile
			    AppSett.calc_trip_cost_coef = 1;
			    // The mile-based cases 4 to 7 test MIL_UNIT against 1, the reverse of the
			    // kilometre cases, so any code other than 1 takes the converted factor.
			    if (AddData.CURRENT_VEH.MIL_UNIT != 1)
			    {
				    AppSett.calc_trip_cost_coef = 1.609f;
			    }
			    AppSett.unit_trip_cost = AppSett.unit_currency + "/" + context.getResources().getString(R.string.veh_mileage_mile_value);
			    break;
		    case 5: // per 10 Mile
			    AppSett.calc_trip_cost_coef = 10;
			    // The factors scale by ten from case 4: 1.609, 16.09, 160.9, 1609.
			    if (AddData.CURRENT_VEH.MIL_UNIT != 1)
			    {
				    AppSett.calc_trip_cost_coef = 16.09f;
			    }
			    break;
		    case 6: // per 100 Mile
			    AppSett.calc_trip_cost_coef = 100;
			    if (AddData.CURRENT_VEH.MIL_UNIT != 1)
			    {
				    AppSett.calc_trip_cost_coef = 160.9f;
			    }
			    break;
		    case 7: // per 1000 Mile
			    AppSett.calc_trip_cost_coef = 1000;
			    if (AddData.CURRENT_VEH.MIL_UNIT != 1)
			    {
				    AppSett.calc_trip_cost_coef = 1609f;
			    }
			    break;
	    }
	    // Compound labels are joined with "/", for example a currency label "X" with a volume
	    // label "L" gives "X/L".
	    AppSett.unit_volcost = AppSett.unit_currency + "/" + AppSett.unit_volume;
	    AppSett.unit_costday = AppSett.unit_currency + "/" + context.getString(R.string.day).toLowerCase();
	    AppSett.unit_volday = AppSett.unit_volume + "/" + context.getResources().getString(R.string.unit_day);
	    AppSett.unit_milday = AppSett.unit_mileage + "/" + context.getResources().getString(R.string.unit_day);
    }

    /**
     * Stores only the current vehicle id, as a string, in the form read_vehicle_preferences parses
     * back; AddData.CURRENT_VEH must be non-null.
     */
    public static void write_vehicle_preferences(Context context)
    {
	    AddData.NEED_SETT_VEH_WRITE = false;

	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    SharedPreferences.Editor ed = pref.edit();
	    ed.putString(context.getString(R.string.pref_selected_vehicle), String.valueOf(AddData.CURRENT_VEH.ID));
	    ed.apply();
    }

    /**
     * Reloads the interface, general, card, filter and reminder settings into AppSett, then
     * rebuilds the units and applies the device check. Integer.parseInt is used on most stored
     * strings, so each one must hold a decimal integer.
     */
    public static void readPreference(Context context)
    {
	    AddData.NEED_SETT_READ = false;
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    //interface settings
	    AppSett.theme = Integer.parseInt(pref.getString(context.getString(R.string.pref_theme), context.getString(R.string.pref_theme_def)));
	    AppSett.color = Integer.parseInt(pref.getString(context.getString(R.string.pref_color), context.getString(R.string.pref_color_def)));
	    AppSett.image_quality = Integer.parseInt(pref.getString(context.getString(R.string.sett_image_quality_key), context.getString(R.string.sett_image_quality_def)));
	    // The stored flag is inverted into a sign: true gives -1 and false gives 1.
	    AppSett.profit_is_positive = pref.getBoolean(context.getString(R.string.pref_profit_is_positive), Boolean.parseBoolean(context.getString(R.string.pref_profit_is_positive_def))) ? -1 : 1;
	    AppSett.card_column_count_landscape = Integer.parseInt(pref.getString(context.getString(R.string.sett_card_column_count_landscape_key), context.getString(R.string.sett_card_column_count_def)));
	    AppSett.card_column_count_portrait = Integer.parseInt(pref.getString(context.getString(R.string.sett_card_column_count_portrait_key), context.getString(R.string.sett_card_column_count_def)));
	    AppSett.event_prediction_field = pref.getBoolean(context.getString(R.string.sett_event_prediction_field), Boolean.parseBoolean(context.getString(R.string.sett_event_prediction_field_def)));

	    // general settings
	    int show_add_button = Integer.parseInt(pref.getString(context.getString(R.string.sett_interface_add_button_key), context.getString(R.string.sett_interface_add_button_def)));
	    int entry_point = Integer.parseInt(pref.getString(context.getString(R.string.pref_entry_point_key), context.getString(R.string.pref_entry_point_def)));
	    // Only the default branch resets need_select_stat_exp and need_select_stat_fuel. Cases 1
	    // to 6 each set one or two fields and leave the rest at their earlier values. For example,
	    // entry point 4 sets need_select_stat_exp and keeps selected_home_exp as it was.
	    switch (entry_point)
	    {
		    case 1:
			    AppSett.selected_home_exp = 1;
			    break;
		    case 2:
			    AppSett.selected_home_exp = 0;
			    break;
		    case 3:
			    AppSett.selected_home_exp = 3;
			    break;
		    case 4:
			    AppSett.need_select_stat_exp = true;
			    break;
		    case 5:
			    AppSett.need_select_stat_fuel = true;
			    AppSett.selected_stat_fuel = 1;
			    break;
		    case 6:
			    AppSett.need_select_stat_fuel = true;
			    AppSett.selected_stat_fuel = 0;
			    break;
		    default:
			    AppSett.selected_home_exp = 2;
			    AppSett.need_select_stat_exp = false;
			    AppSett.need_select_stat_fuel = false;
			    break;
	    }
	    // Value 0 enables only the floating button, 1 only the bar button, 2 both; any other value
	    // disables both.
	    AppSett.show_fab_add = (show_add_button == 0) || (show_add_button == 2);
	    AppSett.show_bar_add = (show_add_button == 1) || (show_add_button == 2);
	    AppSett.refuels_trip_cost_show = pref.getBoolean(context.getString(R.string.pref_refuels_trip_cost_show), true);
	    AppSett.refuels_bar_show = pref.getBoolean(context.getString(R.string.pref_refuels_bar_show), true);
	    AppSett.animation_enabled = pref.getBoolean(context.getString(R.string.pref_animation), false);
	    AppSett.calc_rest_period = Integer.parseInt(pref.getString(context.getString(R.string.sett_calc_rest_period), context.getString(R.string.sett_calc_rest_period_def)));
	    AppSett.calc_trip_cost = Integer.parseInt(pref.getString(context.getString(R.string.sett_calc_trip_cost), context.getString(R.string.sett_calc_trip_cost_def)));
	    AppSett.sett_mileage_prediction = Integer.parseInt(pref.getString(context.getString(R.string.sett_mileage_prediction), context.getString(R.string.sett_mileage_prediction_def)));
	    AppSett.date_format = Integer.parseInt(pref.getString(context.getString(R.string.sett_date_format), context.getString(R.string.sett_date_format_def)));
	    AppSett.date_separator = pref.getString(context.getString(R.string.sett_date_separator), context.getString(R.string.sett_date_separator_def));
	    AppSett.money_round = Integer.parseInt(pref.getString(context.getString(R.string.sett_money_round), context.getString(R.string.sett_money_round_def)));
	    // The mileage rounding is fixed at 0 and is not read from the store.
	    AppSett.mileage_round = 0;
	    AppSett.digit_round = Integer.parseInt(pref.getString(context.getString(R.string.sett_digit_round), context.getString(R.string.sett_digit_round_def)));
	    AppSett.digit_separator = pref.getString(context.getString(R.string.sett_digit_separator), context.getString(R.string.sett_digit_separator_def));
	    AppSett.digit_thou = pref.getString(context.getString(R.string.sett_digit_thou), context.getString(R.string.sett_digit_thou_def));
	    // Inverted: a true value stored under the exit-dialog key hides the dialog.
	    AppSett.show_dlg_exit_app = !pref.getBoolean(context.getString(R.string.sett_exit_dlg), Boolean.parseBoolean(context.getString(R.string.sett_exit_dlg_def)));
	    AppSett.show_consumption_true = pref.getBoolean(context.getString(R.string.sett_show_consumption_true), Boolean.parseBoolean(context.getString(R.string.sett_show_consumption_true_def)));
	    AppSett.record_autosubstitution = pref.getBoolean(context.getString(R.string.sett_autosubstitution), Boolean.parseBoolean(context.getString(R.string.sett_autosubstitution_def)));


	    // Missing entries come back as "", and that empty string is passed to the parser as it is.
	    // Each card or filter object is skipped when its slot is null, so unset entries do not
	    // stop the rest of the reading.
	    String data = pref.getString(context.getString(R.string.sett_home_fuel_card), "");
	    if (AppSett.HomeFuelCards != null) AppSett.HomeFuelCards.parseSettHomeString(data, 1);
	    for (int i = 0; i < AppSett.StatFuelCards.length; i++)
	    {
		    // Each indexed entry is stored under the base key plus "_" plus the index. For
		    // example, slot 2 uses "<key>_2", the same form writePreference uses.
		    data = pref.getString(context.getString(R.string.sett_stat_fuel_card) + "_" + i, "");
		    if (AppSett.StatFuelCards[i] != null) AppSett.StatFuelCards[i].parseSettStatString(data, 3, i);
	    }
	    data = pref.getString(context.getString(R.string.sett_filter_fuel), "");
	    if (AppSett.FILTER_FUEL != null) AppSett.FILTER_FUEL.parseSettString(data);

	    data = pref.getString(context.getString(R.string.sett_home_exp_card), "");
	    if (AppSett.HomeExpCards != null) AppSett.HomeExpCards.parseSettHomeString(data, 0);
	    // The filter slots are read here and written by the same loop in writePreference.
	    for (int i = 0; i < AppSett.FILTER.length; i++)
	    {
		    data = pref.getString(context.getString(R.string.sett_filter) + "_" + i, "");
		    if (AppSett.FILTER[i] != null) AppSett.FILTER[i].parseSettString(data);
	    }
	    for (int i = 0; i < AppSett.StatExpCards.length; i++)
	    {
		    data = pref.getString(context.getString(R.string.sett_stat_exp_card) + "_" + i, "");
		    if (AppSett.StatExpCards[i] != null) AppSett.StatExpCards[i].parseSettStatString(data, 2, i);
	    }

	    data = pref.getString(context.getString(R.string.sett_reminder_popup), "");
	    // Unlike the card objects above, the three reminder objects are used without a null check,
	    // so they must exist before this call.
	    AppSett.ReminderPopup.parseSettString(data);
	    data = pref.getString(context.getString(R.string.sett_reminder_push), "");
	    AppSett.ReminderPush.parseSettString(data);
	    data = pref.getString(context.getString(R.string.sett_reminder_calendar), "");
	    AppSett.ReminderCalendar.parseSettString(data);
	    AppSett.notify_id = pref.getLong(context.getString(R.string.sett_notify_id), 0);

	    // Runs after calc_trip_cost and the other values are reloaded, so the trip-cost label and
	    // factor use the new mode.
	    InitUnits(context);
	    // Runs last so it can override the animation_enabled value just read.
	    checkBugSettings(context);

    }

    /**
     * Reads the account, migration and sync flags that writePreferenceFlags stores. The dbx and
     * gdr values are kept as the strings "true" and "false" and parsed back here.
     */
    public static void readPreferenceFlags(Context context)
    {
	    AddData.NEED_SETT_READ = false;
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    AppConfig.pro = pref.getBoolean(context.getString(R.string.pref_pro), false);
	    AppConfig.dev = pref.getBoolean(context.getString(R.string.pref_dev), false);
	    // A build whose app name equals the pro name, compared without regard to case, is always
	    // pro, whatever the stored flag says.
	    if (context.getString(R.string.app_name).equalsIgnoreCase(context.getString(R.string.app_pro_name)))
	    {
		    AppConfig.pro = true;
	    }
	    AppSett.true_tank = pref.getBoolean(context.getString(R.string.pref_true_tank), false);
	    AppSett.correct_double_exp = pref.getBoolean(context.getString(R.string.pref_correct_double_exp), true);
	    AppSett.correct_pat_expense_type = pref.getBoolean(context.getString(R.string.pref_correct_pat_expense_type), false);
	    AppSett.special_user_enabled = pref.getBoolean(context.getString(R.string.pref_special), true);
	    // Taken from a string resource rather than from the store, so it depends only on the app's
	    // resources.
	    AppSett.special_language_enabled = (context.getString(R.string.pref_special_def)).equalsIgnoreCase("TRUE");
	    AppSett.special_server_enabled = pref.getBoolean(context.getString(R.string.pref_special_server_enabled), true);
	    AppSett.special_server_avtobolt_enabled = pref.getBoolean(context.getString(R.string.pref_special_server_avtobolt_enabled), true);

	    //dbx and gdr
	    AppSett.dbx_auto = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_dbx_auto), "false"));
	    AppSett.dbx_confirm = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_dbx_confirm), "false"));
	    AppSett.dbx_exit = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_dbx_exit), "true"));
	    AppSett.gdr_auto = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_gdr_auto), "false"));
	    AppSett.gdr_confirm = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_gdr_confirm), "false"));
	    AppSett.gdr_exit = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_gdr_exit), "true"));
	    AppSett.gdr_checked = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_gdr_checked), "false"));
	    AppSett.gdr_folder_id = pref.getString(context.getString(R.string.sett_gdr_folder_id), "");
	    AppSett.gdr_file_db_id = pref.getString(context.getString(R.string.sett_gdr_file_db_id), "");
	    AppSett.gdr_file_sp_id = pref.getString(context.getString(R.string.sett_gdr_file_sp_id), "");
	    AppSett.gdr_file_tm_id = pref.getString(context.getString(R.string.sett_gdr_file_tm_id), "");
    }

    /**
     * Writes the strings in the same "true"/"false" form readPreferenceFlags parses.
     * special_user_enabled and special_language_enabled are not among the values written.
     */
    public static void writePreferenceFlags(Context context)
    {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    SharedPreferences.Editor ed = pref.edit();
	    ed.putBoolean(context.getString(R.string.pref_pro), AppConfig.pro);
	    ed.putBoolean(context.getString(R.string.pref_dev), AppConfig.dev);
	    ed.putBoolean(context.getString(R.string.pref_true_tank), AppSett.true_tank);
	    ed.putBoolean(context.getString(R.string.pref_correct_pat_expense_type), AppSett.correct_pat_expense_type);
	    ed.putBoolean(context.getString(R.string.pref_correct_double_exp), AppSett.correct_double_exp);
	    //dbx and gdr
	    ed.putString(context.getString(R.string.sett_dbx_auto), String.valueOf(AppSett.dbx_auto));
	    ed.putString(context.getString(R.string.sett_dbx_confirm), String.valueOf(AppSett.dbx_confirm));
	    ed.putString(context.getString(R.string.sett_dbx_exit), String.valueOf(AppSett.dbx_exit));
	    ed.putString(context.getString(R.string.sett_gdr_auto), String.valueOf(AppSett.gdr_auto));
	    ed.putString(context.getString(R.string.sett_gdr_confirm), String.valueOf(AppSett.gdr_confirm));
	    ed.putString(context.getString(R.string.sett_gdr_exit), String.valueOf(AppSett.gdr_exit));
	    ed.putString(context.getString(R.string.sett_gdr_checked), String.valueOf(AppSett.gdr_checked));
	    ed.putString(context.getString(R.string.sett_gdr_folder_id), String.valueOf(AppSett.gdr_folder_id));
	    ed.putString(context.getString(R.string.sett_gdr_file_db_id), String.valueOf(AppSett.gdr_file_db_id));
	    ed.putString(context.getString(R.string.sett_gdr_file_sp_id), String.valueOf(AppSett.gdr_file_sp_id));
	    ed.putString(context.getString(R.string.sett_gdr_file_tm_id), String.valueOf(AppSett.gdr_file_tm_id));
	    ed.putBoolean(context.getString(R.string.pref_special_server_enabled), AppSett.special_server_enabled);
	    ed.putBoolean(context.getString(R.string.pref_special_server_avtobolt_enabled), AppSett.special_server_avtobolt_enabled);

	    ed.apply();
    }

    /**
     * Writes the theme, the tank and correction flags, every filter, card and reminder string and
     * the notify id. Scalar settings such as the date and number formats are read by
     * readPreference but not written here. Every card, filter and reminder object written must be
     * non-null, since each one is dereferenced without a check.
     */
    public static void writePreference(Context context)
    {
	    AddData.NEED_SETT_WRITE = false;
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    SharedPreferences.Editor ed = pref.edit();

	    ed.putString(context.getString(R.string.pref_theme), String.valueOf(AppSett.theme));
	    ed.putBoolean(context.getString(R.string.pref_true_tank), AppSett.true_tank);
	    ed.putBoolean(context.getString(R.string.pref_correct_pat_expense_type), AppSett.correct_pat_expense_type);
	    ed.putBoolean(context.getString(R.string.pref_correct_double_exp), AppSett.correct_double_exp);

	    ed.putString(context.getString(R.string.sett_filter_fuel), AppSett.FILTER_FUEL.getSettString());
	    ed.putString(context.getString(R.string.sett_home_exp_card), AppSett.HomeExpCards.getSettHomeString());

	    for (int i = 0; i < AppSett.FILTER.length; i++)
	    {
		    ed.putString(context.getString(R.string.sett_filter) + "_" + i, AppSett.FILTER[i].getSettString());
	    }
	    for (int i = 0; i < AppSett.StatExpCards.length; i++)
	    {
		    ed.putString(context.getString(R.string.sett_stat_exp_card) + "_" + i, AppSett.StatExpCards[i].getSettStatString());
	    }
	    ed.putString(context.getString(R.string.sett_reminder_popup), AppSett.ReminderPopup.getSettString());
	    ed.putString(context.getString(R.string.sett_reminder_push), AppSett.ReminderPush.getSettString());
	    ed.putString(context.getString(R.string.sett_reminder_calendar), AppSett.ReminderCalendar.getSettString());
	    ed.putLong(context.getString(R.string.sett_notify_id), AppSett.notify_id);

	    ed.putString(context.getString(R.string.sett_home_fuel_card), AppSett.HomeFuelCards.getSettHomeString());
	    for (int i = 0; i < AppSett.StatFuelCards.length; i++)
	    {
		    ed.putString(context.getString(R.string.sett_stat_fuel_card) + "_" + i, AppSett.StatFuelCards[i].getSettStatString());
	    }

	    ed.apply();
    }

    /**
     * Reads the version and first-run markers and the display settings needed before the first
     * screen is drawn. It then marks the first run as done and records the current version, so the
     * next run finds first_run false.
     */
    public static void readFirstRunPreference(Context context)
    {
	    AddData.NEED_SETT_READ_FIRST = false;

	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	    // The stored version is parsed as a float, so the saved text and the resource default must
	    // both be valid float strings.
	    AppSett.last_version = Float.parseFloat(pref.getString(context.getString(R.string.sett_last_version), context.getString(R.string.sett_last_version_def)));
	    AppSett.first_run = Boolean.parseBoolean(pref.getString(context.getString(R.string.sett_first_run), "true"));

	    AppSett.theme = Integer.parseInt(pref.getString(context.getString(R.string.pref_theme), context.getString(R.string.pref_theme_def)));
	    AppSett.color = Integer.parseInt(pref.getString(context.getString(R.string.pref_color), context.getString(R.string.pref_color_def)));
	    AppSett.card_column_count_landscape = Integer.parseInt(pref.getString(context.getString(R.string.sett_card_column_count_landscape_key), context.getString(R.string.sett_card_column_count_def)));
	    AppSett.card_column_count_portrait = Integer.parseInt(pref.getString(context.getString(R.string.sett_card_column_count_portrait_key), context.getString(R.string.sett_card_column_count_def)));
	    AppSett.event_prediction_field = pref.getBoolean(context.getString(R.string.sett_event_prediction_field), Boolean.parseBoolean(context.getString(R.string.sett_event_prediction_field_def)));
	    AppSett.refuels_bar_show = pref.getBoolean(context.getString(R.string.pref_refuels_bar_show), true);
	    AppSett.animation_enabled = pref.getBoolean(context.getString(R.string.pref_animation), false);

	    SharedPreferences.Editor ed = pref.edit();
	    //write first run preference values
	    ed.putString(context.getString(R.string.sett_last_version), String.valueOf(AppSett.current_version));
	    ed.putString(context.getString(R.string.sett_first_run), "false");
	    ed.putString(context.getString(R.string.sett_read_old_data), "false");
	    ed.apply();

	    // Set after the write, in memory only; it is not stored.
	    AppSett.first_start = true;
	    checkBugSettings(context);

    }


    @Override
	protected void onStop()
	{
    	// Reloads AppSett whenever the screen stops, so values changed in the preference fragments
    	// reach the static fields before other screens use them.
    	readPreference(this);
		super.onStop();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The theme must be set before super.onCreate and setContentView so the views are built
		// with it; AppSett.theme must be a valid index into AppConst.theme_id.
		setTheme(AppConst.theme_id[AppSett.theme]);
		super.onCreate(savedInstanceState);
	    ApplicationAnalytics application = (ApplicationAnalytics) getApplication();
	    mTracker = application.getDefaultTracker();
		
		// Refreshes AppSett before the layout and fragments are built.
		readPreference(this);
		setContentView(R.layout.activity_settings);
		Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);
		if (toolBar!=null)
		{
			setSupportActionBar(toolBar);
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setTitle(getResources().getText(R.string.settings));
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);
			}
		} 
		
        // On recreation the framework restores the fragments already added, so the root settings
        // fragment is only added on a fresh start; adding it again would place a second copy in
        // the container.
        if (savedInstanceState == null)
        {
          FragmentManager fm = getFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();
          ft.add(R.id.llSettingsParent, new FragmentSettings());
          ft.commit();
        }

	}

	@Override
	public void onBackPressed()
	{
		// With a nested page on the stack, back returns to the main list. With an empty stack, the
		// settings are reread and processed before the activity closes.
		if (getFragmentManager().getBackStackEntryCount() == 0)
		{
			checkSettingsStatus();
			super.onBackPressed();
		}
		else
		{
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean is_processed = false;
		if (item.getItemId() == android.R.id.home)
		{
			// The toolbar's up button follows the same rule as onBackPressed, but closes with
			// finish() instead of the default back handling.
			if (getFragmentManager().getBackStackEntryCount() == 0)
			{
				checkSettingsStatus();
				finish();
			}
			else
			{
				getFragmentManager().popBackStack();
			}
			is_processed = true;
		}
		else
		{
			is_processed = super.onOptionsItemSelected(item);
		}
		return is_processed;
	}

	/**
	 * Rereads the stored settings into AppSett first, so AddData.Do works on the values the user
	 * just set.
	 */
	private void checkSettingsStatus()
	{
		readPreference(this);
		AddData.Do(this, 0, 18);
	}
    
    /**
     * Replaces whatever is in the container with the nested page and records it on the back stack,
     * which is what lets onBackPressed and the up button pop back to the main list.
     */
    @Override
    public void onNestedPreferenceSelected(int key)
    {
		getFragmentManager()
		   .beginTransaction()
		   .replace(
		       R.id.llSettingsParent,
		       NestedPreferencesFragment.newInstance(key),
		       TAG_NESTED)
		   .addToBackStack(TAG_NESTED)
		   .commit();        
    }
    
    
	@Override
	public void onResume()
	{
	    // Sends a screen-view hit on every resume, including the first one after onCreate.
	    mTracker.setScreenName("ActivitySettings");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

    

    /**
     * Matching is done on the lower-cased device name and needs both the manufacturer word in the
     * code and "note". Only the in-memory flag is cleared; the stored animation preference is left
     * as it was.
     */
    private static void	checkBugSettings(Context context)
    {
    	if (getDeviceName().toLowerCase().contains("xiaomi")&&getDeviceName().toLowerCase().contains("note")) AppSett.animation_enabled=false;
    }
	

	/**
	 * When the model already starts with the manufacturer, the model alone is used. For example,
	 * manufacturer "acme" and model "acme x1" give "Acme X1", while model "x1" gives "Acme x1".
	 * The startsWith check is case-sensitive, and only the manufacturer part is capitalized in the
	 * second branch.
	 */
	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Null or empty input is returned unchanged.
	 */
	private static String capitalize(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		char[] arr = str.toCharArray();
		// The first letter of the string and the first letter after each whitespace character are
		// upper-cased. Non-letters do not clear the flag, so "3d phone" becomes "3D Phone": '3' is
		// kept, 'd' becomes 'D', the space sets the flag again and 'p' becomes 'P'.
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}
	

}
