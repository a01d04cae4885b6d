/*
 * Gson-mapped record of the product details returned for a lookup, with each @SerializedName tying
 * a snake_case JSON key to a field. Most fields are Strings, but the description, "product_asin"
 * and the category browse node id are declared as Object. For an Object field Gson builds whatever
 * the JSON holds: a string gives String, a number gives Double, an object gives LinkedTreeMap, an
 * array gives ArrayList, and null stays null. Unlike Product, it has no id field.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnknownProduct {

    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("product_image_url")
    @Expose
    private String productImageUrl;
    /**
     * Typed as Object, so this may hold a String, a number, a map or null, depending on the
     * response.
     */
    @SerializedName("product_description")
    @Expose
    private Object productDescription;
    /**
     * Also Object; a numeric value arrives as a Double, for example 123 becomes 123.0.
     */
    @SerializedName("product_asin")
    @Expose
    private Object productAsin;
    @SerializedName("product_gtin")
    @Expose
    private String productGtin;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    /**
     * Object as well, so a code sent as a JSON number arrives as a Double rather than an integer
     * type.
     */
    @SerializedName("category_browse_node_id")
    @Expose
    private Object categoryBrowseNodeId;
    @SerializedName("manufacturer_name")
    @Expose
    private String manufacturerName;
    @SerializedName("manufacturer_image_url")
    @Expose
    private String manufacturerImageUrl;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("brand_image_url")
    @Expose
    private String brandImageUrl;
    @SerializedName("country_of_origin")
    @Expose
    private String countryOfOrigin;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    /**
     * Returns the raw Gson value unchanged, so callers must check its runtime type with instanceof
     * before casting.
     */
    public Object getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(Object productDescription) {
        this.productDescription = productDescription;
    }

    /**
     * Same rule as the description getter: the result may be a String, a Double, a collection or
     * null.
     */
    public Object getProductAsin() {
        return productAsin;
    }

    public void setProductAsin(Object productAsin) {
        this.productAsin = productAsin;
    }

    public String getProductGtin() {
        return productGtin;
    }

    public void setProductGtin(String productGtin) {
        this.productGtin = productGtin;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The caller decides how to read the value; casting it to String fails if the JSON held a
     * number.
     */
    public Object getCategoryBrowseNodeId() {
        return categoryBrowseNodeId;
    }

    public void setCategoryBrowseNodeId(Object categoryBrowseNodeId) {
        this.categoryBrowseNodeId = categoryBrowseNodeId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerImageUrl() {
        return manufacturerImageUrl;
    }

    public void setManufacturerImageUrl(String manufacturerImageUrl) {
        this.manufacturerImageUrl = manufacturerImageUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandImageUrl() {
        return brandImageUrl;
    }

    public void setBrandImageUrl(String brandImageUrl) {
        this.brandImageUrl = brandImageUrl;
    }

    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

}
