/*
 * Exposes target and achieved sale as floats through getters only, both 0.0f unless set from this
 * package.
 */
package com.welsatra.model;

public class TargetAchievement {
    float target;
    float achievedSale;

    public float getTarget() {
        return target;
    }

    public float getAchievedSale() {
        return achievedSale;
    }
}
