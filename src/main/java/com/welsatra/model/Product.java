/*
 * Holds one product record as mutable fields with getters and setters, plus a stored selected
 * position and order values for quantity and totalAmount. Constructors fill either the id and
 * name, or those plus path, contents, dosage and short details; every other field starts null or 0
 * until a setter is called. No method derives one field from another, so callers keep quantity,
 * totalAmount and stock consistent themselves. Because it implements Serializable and has only
 * String and primitive fields, the whole object can go through Java serialization.
 */
package com.welsatra.model;

public class Product implements java.io.Serializable {

    /**
     * All text fields, including ids and codes, are Strings and default to null; fld_category_id
     * is a String here, while fld_subcategory_id below is an int.
     */
    String fld_product_id, fld_product_name, fld_product_path, fld_product_technical_details, fld_product_contents,
            fld_product_dosage, fld_product_short_details, fld_product_code,fld_category_id,fld_product_description,
            fld_strength;
    int fld_subcategory_id, quantity;
    /**
     * These floats default to 0.0f, and nothing here rounds them, so money values carry float
     * precision limits.
     */
    float totalAmount, fld_product_mrp, fld_nrv, fld_closing_stock;

    /**
     * Stored as given with no bounds check, and 0 until set, so a fresh product reports position
     * 0.
     */
    int selectedProductPosition = 0;

    /**
     * Leaves every field at its default, so toString returns null until a name is set.
     */
    public Product() {
    }

    public int getSelectedProductPosition() {
        return selectedProductPosition;
    }

    public void setSelectedProductPosition(int selectedProductPosition) {
        this.selectedProductPosition = selectedProductPosition;
    }

    public Product(String fld_product_id, String fld_product_name) {
        this.fld_product_id=fld_product_id;
        this.fld_product_name=fld_product_name;
    }

    /**
     * Returning the name makes string concatenation or String.valueOf show the product name
     * instead of the default class@hash text.
     */
    @Override
    public String toString() {
        return fld_product_name;
    }

    /**
     * Sets only these six text fields; technical details, code, category, description, strength,
     * subcategory id and all numeric fields keep their defaults.
     */
    public Product(String fld_product_id, String fld_product_name, String fld_product_path,
                   String fld_product_contents, String fld_product_dosage, String fld_product_short_details) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details = fld_product_short_details;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public void setFld_product_id(String fld_product_id) {
        this.fld_product_id = fld_product_id;
    }

    public void setFld_product_name(String fld_product_name) {
        this.fld_product_name = fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public void setFld_product_path(String fld_product_path) {
        this.fld_product_path = fld_product_path;
    }

    public String getFld_product_technical_details() {
        return fld_product_technical_details;
    }

    public void setFld_product_technical_details(String fld_product_technical_details) {
        this.fld_product_technical_details = fld_product_technical_details;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public void setFld_product_contents(String fld_product_contents) {
        this.fld_product_contents = fld_product_contents;
    }

    public String getFld_product_dosage() {
        return fld_product_dosage;
    }

    public void setFld_product_dosage(String fld_product_dosage) {
        this.fld_product_dosage = fld_product_dosage;
    }

    public String getFld_product_short_details() {
        return fld_product_short_details;
    }

    public void setFld_product_short_details(String fld_product_short_details) {
        this.fld_product_short_details = fld_product_short_details;
    }

    public String getFld_product_code() {
        return fld_product_code;
    }

    public void setFld_product_code(String fld_product_code) {
        this.fld_product_code = fld_product_code;
    }

    public int getFld_subcategory_id() {
        return fld_subcategory_id;
    }

    public void setFld_subcategory_id(int fld_subcategory_id) {
        this.fld_subcategory_id = fld_subcategory_id;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public void setFld_category_id(String fld_category_id) {
        this.fld_category_id = fld_category_id;
    }

    public String getFld_product_description() {
        return fld_product_description;
    }

    public void setFld_product_description(String fld_product_description) {
        this.fld_product_description = fld_product_description;
    }

    public String getFld_strength() {
        return fld_strength;
    }

    public void setFld_strength(String fld_strength) {
        this.fld_strength = fld_strength;
    }

    public float getFld_product_mrp() {
        return fld_product_mrp;
    }

    public void setFld_product_mrp(float fld_product_mrp) {
        this.fld_product_mrp = fld_product_mrp;
    }

    public float getFld_nrv() {
        return fld_nrv;
    }

    public void setFld_nrv(float fld_nrv) {
        this.fld_nrv = fld_nrv;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Does not touch totalAmount: after setQuantity(3) on a product with mrp 12.5, totalAmount
     * keeps its old value until setTotalAmount(37.5f) is called.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public float getFld_closing_stock() {
        return fld_closing_stock;
    }

    /**
     * Closing stock is a float, so fractional amounts are accepted, while quantity above is an
     * int.
     */
    public void setFld_closing_stock(float fld_closing_stock) {
        this.fld_closing_stock = fld_closing_stock;
    }
}
