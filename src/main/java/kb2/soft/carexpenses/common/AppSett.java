package kb2.soft.carexpenses.common;

import kb2.soft.carexpenses.BuildConfig;
import kb2.soft.carexpenses.obj.menu.Place;
import kb2.soft.carexpenses.obj.sett.ItemSett;
import kb2.soft.carexpenses.obj.sett.ItemSettCards;
import kb2.soft.carexpenses.obj.sett.ItemSettFilter;
import kb2.soft.carexpenses.obj.sett.SettType;

/**
 * The settings in force, as ActivitySettings reads them from the preferences; the values here
 * are the preference defaults.
 */
public class AppSett {

    public static String unit_currency = "";
    public static String unit_mileage = "";
    /** 0 dd mm yyyy, 1 mm dd yyyy, 2 yyyy mm dd, 3 dd mm yy, joined by date_separator. */
    public static int date_format = 0;
    public static String date_separator = ".";
    public static int money_round = 2;
    /** Decimals of the numbers that are not money. */
    public static int digit_round = 2;
    public static String digit_separator = ".";
    public static String digit_thou = " ";
    /** 1, or -1 when profits are shown positive: the sign amounts are multiplied by. */
    public static int profit_is_positive = 1;
    /** 0 low, 1 medium, 2 high. */
    public static int image_quality = 1;
    public static boolean exp_to_predicate_mileage = false;
    /** 0: the fuel left falls with the days since the last record. */
    public static int calc_rest_period = 0;
    /** 0: predictions from the average consumption, otherwise from the last one. */
    public static int sett_mileage_prediction = 0;
    public static boolean show_consumption_true = false;
    /** The distance a trip cost is given for, in the vehicle's mileage unit: 100 for per 100 km. */
    public static float calc_trip_cost_coef = 100;
    /** UtilFuel's unit codes, the current vehicle's VOLMIL_UNIT, VOL_UNIT and MIL_UNIT (AddData.recalc). */
    public static int CONSUMPTION_UNIT = 0;
    public static int VOLUME_UNIT = 0;
    public static int MILEAGE_UNIT = 0;

    // interface
    /** Indexes AppConst.theme_id. */
    public static int theme = 0;
    public static int color = 0;
    public static int card_column_count_landscape = 1;
    public static int card_column_count_portrait = 1;
    public static boolean event_prediction_field = true;
    public static boolean animation_enabled = false;

    // general: the start screen and the add buttons
    public static int selected_home_exp = 2;
    public static boolean need_select_stat_exp = false;
    public static boolean need_select_stat_fuel = false;
    public static int selected_stat_fuel = 0;
    public static boolean show_fab_add = true;
    public static boolean show_bar_add = false;
    public static boolean refuels_trip_cost_show = true;
    public static boolean refuels_bar_show = true;
    public static boolean show_dlg_exit_app = true;
    public static boolean record_autosubstitution = true;
    public static int mileage_round = 0;

    // units: the current vehicle's, and what the settings derive from them
    /** Index into sett_calc_trip_cost_array: 0..3 per 1, 10, 100, 1000 km, 4..7 the same in miles. */
    public static int calc_trip_cost = 2;
    public static String unit_volume = "";
    public static String unit_consumption = "";
    public static String unit_trip_cost = "";
    public static String unit_volcost = "";
    public static String unit_costday = "";
    public static String unit_volday = "";
    public static String unit_milday = "";
    public static int selected_vehicle_id = 0;

    // flags kept in the preferences
    /** Set once AddData.CorrectTankNumber has run. */
    public static boolean true_tank = false;
    public static boolean correct_double_exp = true;
    public static boolean correct_pat_expense_type = false;
    public static boolean special_user_enabled = true;
    public static boolean special_language_enabled = false;
    public static boolean special_server_enabled = true;
    public static boolean special_server_avtobolt_enabled = true;
    public static boolean dbx_auto = false;
    public static boolean dbx_confirm = false;
    public static boolean dbx_exit = true;
    public static boolean gdr_auto = false;
    public static boolean gdr_confirm = false;
    public static boolean gdr_exit = true;
    public static boolean gdr_checked = false;
    public static String gdr_folder_id = "";
    public static String gdr_file_db_id = "";
    public static String gdr_file_sp_id = "";
    public static String gdr_file_tm_id = "";
    public static long notify_id = 0;

    // versions: the one that ran last and this one
    public static float last_version = 0;
    public static float current_version = Float.parseFloat(BuildConfig.VERSION_NAME);
    /** Whether no earlier start stored its version. */
    public static boolean first_run = true;
    /** Set by the first start of this process. */
    public static boolean first_start = false;

    // settings kept as text in the preferences, the concepts of sett_table's rows
    /** The category filters of the expense lists. */
    public static ItemSettFilter[] FILTER = new ItemSettFilter[7];
    /** The record marks the refill list shows. */
    public static ItemSettFilter FILTER_FUEL = new ItemSettFilter();
    public static ItemSettCards HomeExpCards = new ItemSettCards();
    public static ItemSettCards HomeFuelCards = new ItemSettCards();
    /** The pages of the expense statistics (FactorySett's five positions) and of the refill statistics. */
    public static ItemSettCards[] StatExpCards = new ItemSettCards[5];
    public static ItemSettCards[] StatFuelCards = new ItemSettCards[2];
    public static ItemSett ReminderPopup = new ItemSett(null, SettType.REMINDER, Place.NONE, 0);
    public static ItemSett ReminderPush = new ItemSett(null, SettType.REMINDER, Place.NONE, 0);
    public static ItemSett ReminderCalendar = new ItemSett(null, SettType.REMINDER, Place.NONE, 0);

    static {
        for (int i = 0; i < FILTER.length; i++) FILTER[i] = new ItemSettFilter();
        for (int i = 0; i < StatExpCards.length; i++) StatExpCards[i] = new ItemSettCards();
        for (int i = 0; i < StatFuelCards.length; i++) StatFuelCards[i] = new ItemSettCards();
    }
}
