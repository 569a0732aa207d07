package kb2.soft.carexpenses.tool;

import kb2.soft.carexpenses.common.AppSett;

public class UtilFormat {

    // Adds the currency sign to an amount that is already formatted.
    public static String getWithCurrency(String amount) {
        return AppSett.unit_currency + " " + amount;
    }
}
