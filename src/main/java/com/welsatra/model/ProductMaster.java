/*
 * Holds a product with a long id, text details, Hindi and Marathi name and content strings, an MRP
 * and a list of detail rows. The two constructors fill either id and name or ten text fields;
 * neither sets technical details, category id, MRP or the detail list. Category id, MRP and the
 * detail list have only getters, so outside this package they read null, 0.0f and null unless set
 * by reflection. Callers can store a position in selectedProductPosition, which starts at 0 and is
 * not checked against the detail list size.
 */
package com.welsatra.model;

import java.util.ArrayList;

public class ProductMaster {
    /**
     * Unlike Product, the id is a long, so ids move between the two types only with conversion.
     */
    long fld_product_id;
    String fld_product_name,fld_product_path,fld_product_technical_details,fld_product_contents,fld_product_dosage,
            fld_product_short_details,fld_category_id,fld_product_content_hindi,fld_product_content_marathi,
            fld_product_name_marathi,fld_product_name_hindi;

    float fld_product_mrp;
    int selectedProductPosition = 0;
    /**
     * Null until assigned; getProductDetails hands back this reference, so callers must handle
     * null before iterating.
     */
    ArrayList<ProductDetails> productDetails;

    public int getSelectedProductPosition() {
        return selectedProductPosition;
    }

    public void setSelectedProductPosition(int selectedProductPosition) {
        this.selectedProductPosition = selectedProductPosition;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public float getFld_product_mrp() {
        return fld_product_mrp;
    }

    public ArrayList<ProductDetails> getProductDetails() {
        return productDetails;
    }

    /**
     * Leaves all other text fields null and the MRP 0.0f, so only the id and name are usable
     * afterwards.
     */
    public ProductMaster(long fld_product_id, String fld_product_name) {
        this.fld_product_id=fld_product_id;
        this.fld_product_name=fld_product_name;
    }

    public String getFld_product_content_hindi() {
        return fld_product_content_hindi;
    }

    public void setFld_product_content_hindi(String fld_product_content_hindi) {
        this.fld_product_content_hindi = fld_product_content_hindi;
    }

    public String getFld_product_content_marathi() {
        return fld_product_content_marathi;
    }

    public void setFld_product_content_marathi(String fld_product_content_marathi) {
        this.fld_product_content_marathi = fld_product_content_marathi;
    }

    /**
     * Returns the default-language name, not the Hindi or Marathi one, and null if the name was
     * never set.
     */
    @Override
    public String toString() {
        return fld_product_name;
    }

    /**
     * The parameter order puts contents as Hindi then Marathi but names as Marathi then Hindi;
     * swapping arguments still compiles yet stores text in the wrong field.
     */
    public ProductMaster(long fld_product_id, String fld_product_name, String fld_product_path,
                         String fld_product_contents, String fld_product_dosage, String fld_product_short_details,
                         String fld_product_content_hindi, String fld_product_content_marathi, String fld_product_name_marathi,
                         String fld_product_name_hindi) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details = fld_product_short_details;
        this.fld_product_content_hindi = fld_product_content_hindi;
        this.fld_product_content_marathi = fld_product_content_marathi;
        this.fld_product_name_marathi = fld_product_name_marathi;
        this.fld_product_name_hindi = fld_product_name_hindi;
    }

    public long getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public void setFld_product_id(long fld_product_id) {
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

    /**
     * Short details has a getter but no setter, so outside this package it is fixed once
     * constructed.
     */
    public String getFld_product_short_details() {
        return fld_product_short_details;
    }

    public String getFld_product_name_marathi() {
        return fld_product_name_marathi;
    }

    public String getFld_product_name_hindi() {
        return fld_product_name_hindi;
    }
}
