package kb2.soft.carexpenses.common;

public class AppSett {

    public static String unit_currency = "";
}
