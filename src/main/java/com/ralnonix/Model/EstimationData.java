/*
 * One product's estimated total for an event. Gson fills the product id, name, barcode, type, unit
 * and total quantity from JSON, while eventId has no JSON mapping and is set through its setter.
 * Every field also has a setter, so instances can be built by hand.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EstimationData {

    private String eventId;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("unit")
    @Expose
    private String unit;
    /**
     * Boxed so that a missing total_qty stays null; unboxing it to int would then throw
     * NullPointerException.
     */
    @SerializedName("total_qty")
    @Expose
    private Integer totalQty;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(Integer totalQty) {
        this.totalQty = totalQty;
    }
}
