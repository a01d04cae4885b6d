/*
 * Holder for one product's net stock at a bar of a sub-event. It carries the event, sub-event and
 * bar ids, the bar and product names, the product type, the three code levels and the net stock.
 * All of these are Strings set through plain setters, so nothing is validated or converted, and
 * unset fields read as null.
 */
package com.ralnonix.Model;

public class ModelNetStock {

    /**
     * Ids are Strings here, unlike ModelCart's ints, so passing values between the two classes
     * needs String.valueOf one way and parsing the other.
     */
    private String eventId;
    private String subEventId;
    private String barId;
    private String barName;
    private String productId;
    private String productName;
    private String productType;
    /**
     * Box, sub-box and unit codes are kept separately, so a product can be matched at whichever
     * level its code was scanned.
     */
    private String boxBarCode;
    private String subBoxCode;
    private String unitBarCode;
    /**
     * Stored as text; parse it before doing arithmetic.
     */
    private String netStock;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSubEventId() {
        return subEventId;
    }

    public void setSubEventId(String subEventId) {
        this.subEventId = subEventId;
    }

    public String getBarId() {
        return barId;
    }

    public void setBarId(String barId) {
        this.barId = barId;
    }

    public String getBarName() {
        return barName;
    }

    public void setBarName(String barName) {
        this.barName = barName;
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

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getBoxBarCode() {
        return boxBarCode;
    }

    public void setBoxBarCode(String boxBarCode) {
        this.boxBarCode = boxBarCode;
    }

    public String getSubBoxCode() {
        return subBoxCode;
    }

    public void setSubBoxCode(String subBoxCode) {
        this.subBoxCode = subBoxCode;
    }

    public String getUnitBarCode() {
        return unitBarCode;
    }

    public void setUnitBarCode(String unitBarCode) {
        this.unitBarCode = unitBarCode;
    }

    public String getNetStock() {
        return netStock;
    }

    public void setNetStock(String netStock) {
        this.netStock = netStock;
    }
}
