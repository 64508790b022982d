// Plain stand-in for MPAndroidChart's Description (library not available here).
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {}
}
