package com.welsatra.utils;

public class OrderDetailList {
    String fld_product_path, fld_product_name, fld_qty, fld_product_amt, fld_total_case_quantity;

    public String getFld_product_path() {
        return fld_product_path;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_qty() {
        return fld_qty;
    }

    public String getFld_product_amt() {
        return fld_product_amt;
    }

    public String getFld_total_case_quantity() {
        return fld_total_case_quantity;
    }
}
