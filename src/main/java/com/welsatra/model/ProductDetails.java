/*
 * Holds unit, packing, GST, rate and MRP values, plus quantity, total quantity and total amount
 * that callers set. Only the default constructor exists and the fld_ fields have no setters, so
 * they keep null or 0 unless filled from this package or by reflection.
 */
package com.welsatra.model;

public class ProductDetails {
    long fld_product_details_id;
    /**
     * GST percent, basic rate, MRP and qty are Strings, so callers must parse them before doing
     * arithmetic.
     */
    String fld_unit_id,fld_unit,fld_units_per_case,fld_packing,fld_gst_per,fld_basic_rate,fld_mrp,fld_qty;

    int quantity,totalQuantity;
    /**
     * fld_rate_with_gst is a float even though fld_basic_rate is a String.
     */
    float totalAmount,fld_rate_with_gst;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getFld_unit() {
        return fld_unit;
    }

    public long getFld_product_details_id() {
        return fld_product_details_id;
    }

    public String getFld_qty() {
        return fld_qty;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_unit_id() {
        return fld_unit_id;
    }

    public String getFld_gst_per() {
        return fld_gst_per;
    }

    public String getFld_basic_rate() {
        return fld_basic_rate;
    }

    public float getFld_rate_with_gst() {
        return fld_rate_with_gst;
    }

    public String getFld_mrp() {
        return fld_mrp;
    }

    public String getFld_units_per_case() {
        return fld_units_per_case;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }
}
