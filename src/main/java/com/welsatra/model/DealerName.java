/*
 * Holds one dealer outlet's id, name and contact person; toString returns the outlet name for
 * display.
 */
package com.welsatra.model;

public class DealerName {
    String outlet_id, fld_outlet_name, fld_outlet_person;

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public String getFld_outlet_person() {
        return fld_outlet_person;
    }

    @Override
    public String toString() {
        return fld_outlet_name;
    }
}
