/*
 * Holds a product name, description and image id for one row; the no-arg constructor, the only
 * one, leaves them null or 0 until the setters are called.
 */
package com.welsatra.model;

public class RowItem {

    String Product_Name,Product_Description;
    int ImageId;

    public RowItem() {
    }

    public void setImageId(int imageId) {
        ImageId = imageId;
    }
    public int getImageId() {
        return ImageId;
    }

    public void setProduct_Name(String Product_Name) {
        this.Product_Name = Product_Name;
    }

    public void setProduct_Description(String Product_Description) {
        this.Product_Description = Product_Description;

    }

    public String getProduct_Name() {
        return Product_Name;
    }
    public String getProduct_Description() {
        return Product_Description;
    }
}
