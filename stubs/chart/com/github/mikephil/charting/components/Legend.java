// Plain stand-in for MPAndroidChart's Legend (library not available here).
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Each enum here has one constant; the library's also offer others, such as CENTER and BOTTOM.
     */
    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    public void setVerticalAlignment(LegendVerticalAlignment value) {}

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {}

    public void setOrientation(LegendOrientation value) {}

    public void setDrawInside(boolean value) {}

    public void setXEntrySpace(float space) {}

    public void setYEntrySpace(float space) {}

    public void setYOffset(float offset) {}
}
