/*
 * Checks a Y-axis label: the value is rounded to whole units, grouped by the default locale, and
 * placed after the currency symbol.
 */
package kb2.soft.carexpenses.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

import kb2.soft.carexpenses.common.AppSett;

public class CustomValueFormatterYAxisTest {

    @Test
    public void groupsTheWholeNumberWithTheCurrency() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        AppSett.unit_currency = "$";
        try {
            // 1234567.8 rounds up to 1234568, which US grouping writes as 1,234,568.
            assertEquals("$ 1,234,568", new CustomValueFormatterYAxis().getFormattedValue(1234567.8f, null));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
