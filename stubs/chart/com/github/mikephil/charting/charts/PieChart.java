// Plain stand-in for MPAndroidChart's PieChart (library not available here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public PieData getData() { return data; }

    public void setData(PieData data) { this.data = data; }

    public void setUsePercentValues(boolean enabled) {}

    public void setExtraOffsets(float left, float top, float right, float bottom) {}

    public void setDragDecelerationFrictionCoef(float coef) {}

    public void setCenterTextTypeface(Typeface typeface) {}

    public void setCenterText(CharSequence text) {}

    public void setDrawHoleEnabled(boolean enabled) {}

    public void setHoleColor(int color) {}

    public void setTransparentCircleColor(int color) {}

    public void setTransparentCircleAlpha(int alpha) {}

    public void setHoleRadius(float percent) {}

    public void setTransparentCircleRadius(float percent) {}

    public void setDrawCenterText(boolean enabled) {}

    public void setRotationAngle(float angle) {}

    public void setRotationEnabled(boolean enabled) {}

    public void setHighlightPerTapEnabled(boolean enabled) {}

    public void animateY(int durationMillis, Easing easing) {}

    public void setEntryLabelColor(int color) {}

    public void setEntryLabelTypeface(Typeface typeface) {}

    public void setEntryLabelTextSize(float size) {}

    public void highlightValues(Object[] highs) {}
}
