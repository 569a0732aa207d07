package kb2.soft.carexpenses.common;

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
    public static String digit_separator = ".";
    public static String digit_thou = " ";
    /** 1, or -1 when profits are shown positive: the sign amounts are multiplied by. */
    public static int profit_is_positive = 1;
    /** 0 low, 1 medium, 2 high. */
    public static int image_quality = 1;
    public static boolean exp_to_predicate_mileage = false;
}
