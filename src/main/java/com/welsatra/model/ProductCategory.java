/*
 * Groups a category id, name and image path with its product list and optional target and achieved
 * strings. The constructor fixes the product list, which has no setter; productDetails starts null
 * and is filled only through setProductDetails.
 */
package com.welsatra.model;

import java.util.ArrayList;

public class ProductCategory {
    int fld_category_id;
    String fld_category_name;
    String fld_category_path;
    /**
     * Both are plain Strings with no parsing here, and they stay null until set.
     */
    String target,achived;
    private ArrayList<ProductDetails> productDetails;
    private ArrayList<ProductMaster> product;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAchived() {
        return achived;
    }

    public void setAchived(String achived) {
        this.achived = achived;
    }

    public ArrayList<ProductDetails> getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ArrayList<ProductDetails> productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * Keeps the list reference as passed, so later changes to that list show through getProduct.
     */
    public ProductCategory(int fld_category_id, String fld_category_name, String fld_category_path, ArrayList<ProductMaster> product) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.product = product;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_path() {
        return fld_category_path;
    }

    public int getFld_category_id() {
        return fld_category_id;
    }

    public ArrayList<ProductMaster> getProduct() {
        return product;
    }
}
