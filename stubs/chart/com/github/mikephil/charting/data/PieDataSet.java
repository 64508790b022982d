// Plain stand-in for MPAndroidChart's PieDataSet (library not available here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();

    /**
     * The label is dropped here, and the colour list starts empty; in the library, the data set
     * keeps the label and starts with one default colour.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() { return entries.size(); }

    public PieEntry getEntryForIndex(int index) { return entries.get(index); }

    public void setDrawIcons(boolean enabled) {}

    public void setSliceSpace(float space) {}

    public void setSelectionShift(float shift) {}

    public void setIconsOffset(MPPointF offset) {}

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> colors) { this.colors = colors; }
}
