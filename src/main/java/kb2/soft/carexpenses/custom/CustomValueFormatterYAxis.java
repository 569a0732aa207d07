/*
 * Formats chart y-axis values as whole numbers with thousands grouping, so 1234.6 becomes "1,235"
 * under a US locale, then passes that text to UtilFormat.getWithCurrency to add the currency.
 */
package kb2.soft.carexpenses.custom;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

import kb2.soft.carexpenses.tool.UtilFormat;

public class CustomValueFormatterYAxis implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public CustomValueFormatterYAxis() {
        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return UtilFormat.getWithCurrency(mFormat.format(value));
    }
}
