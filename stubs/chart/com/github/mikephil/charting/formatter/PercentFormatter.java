// Plain stand-in for MPAndroidChart's PercentFormatter (library not available here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter {
    public PercentFormatter(PieChart chart) {}
}
