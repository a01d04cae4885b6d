/*
 * Product record that Gson fills from JSON, with each @SerializedName mapping a snake_case key
 * onto a field. Every field also carries @Expose, which matters only when the Gson instance is
 * built to exclude fields without that annotation; a plain new Gson() ignores it. Apart from the
 * id, all values are kept as Strings, so any numeric parsing is left to the caller.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    /**
     * JSON "product_id" fills id; as a boxed Integer it stays null when the key is absent, rather
     * than defaulting to 0.
     */
    @SerializedName("product_id")
    @Expose
    private Integer id;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * The JSON key "unit" lands in boxUnit, so the field name does not match the key.
     */
    @SerializedName("unit")
    @Expose
    private String boxUnit;
    @SerializedName("measurement_unit")
    @Expose
    private String measurementUnit;
    /**
     * The sub-box values form a separate barcode and unit pair beside the main barcode and the box
     * unit.
     */
    @SerializedName("subbox_barcode")
    @Expose
    private String subboxBarcode;
    @SerializedName("subbox_unit")
    @Expose
    private String subboxUnit;
    @SerializedName("unit_barcode")
    @Expose
    private String unitBarcode;
    /**
     * unit_qty is held as a String, so a caller must parse it before doing arithmetic.
     */
    @SerializedName("unit_qty")
    @Expose
    private String unitQty;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBoxUnit() {
        return boxUnit;
    }

    public void setBoxUnit(String boxUnit) {
        this.boxUnit = boxUnit;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public String getSubboxBarcode() {
        return subboxBarcode;
    }

    public void setSubboxBarcode(String subboxBarcode) {
        this.subboxBarcode = subboxBarcode;
    }

    public String getSubboxUnit() {
        return subboxUnit;
    }

    public void setSubboxUnit(String subboxUnit) {
        this.subboxUnit = subboxUnit;
    }

    public String getUnitBarcode() {
        return unitBarcode;
    }

    public void setUnitBarcode(String unitBarcode) {
        this.unitBarcode = unitBarcode;
    }

    public String getUnitQty() {
        return unitQty;
    }

    public void setUnitQty(String unitQty) {
        this.unitQty = unitQty;
    }

}
