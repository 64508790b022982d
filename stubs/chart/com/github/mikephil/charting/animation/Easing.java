// Plain stand-in for MPAndroidChart's Easing (library not available here).
package com.github.mikephil.charting.animation;

public enum Easing { EaseInOutQuad }
