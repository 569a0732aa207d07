// Stand-in for MPAndroidChart 2.x's YAxisValueFormatter (not served by any registry here): the label of
// a value on a chart's Y axis.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
