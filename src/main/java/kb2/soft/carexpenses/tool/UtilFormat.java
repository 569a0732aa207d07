package kb2.soft.carexpenses.tool;

import kb2.soft.carexpenses.common.AddData;
import kb2.soft.carexpenses.common.AppSett;

public class UtilFormat {

    // Adds the currency sign to an amount that is already formatted: before it when the current
    // vehicle's ORDER_CURRENCY is 0 or no vehicle is loaded yet, after it otherwise.
    public static String getWithCurrency(String amount) {
        if (AddData.CURRENT_VEH == null || AddData.CURRENT_VEH.ORDER_CURRENCY == 0) {
            return AppSett.unit_currency + " " + amount;
        }
        return amount + " " + AppSett.unit_currency;
    }
}
