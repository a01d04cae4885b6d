/*
 * Plain holder for one cart line, filled only through setters and not through JSON. It keeps the
 * ids and display names of the event, sub-event, bar and product, plus the product code, quantity,
 * type and a function type.
 */
package com.ralnonix.Model;

public class ModelCart {

    /**
     * The four ids are primitive ints, so an id that was never set reads as 0, not null.
     */
    private int eventId;
    private int subEventId;
    private int barId;
    private int productId;
    /**
     * The name fields sit alongside the ids so that a line can be shown without looking the names
     * up again.
     */
    private String eventName;
    private String subEventName;
    private String barName;
    private String productName;
    private String productCode;
    /**
     * Quantity is kept as a String; a caller needing a number must parse it, and Integer.parseInt
     * throws on null or non-digit text.
     */
    private String productQty;
    /**
     * The one underscore-named field here; its accessors follow that name as getProduct_type and
     * setProduct_type.
     */
    private String product_type;
    private String functionType;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getSubEventId() {
        return subEventId;
    }

    public void setSubEventId(int subEventId) {
        this.subEventId = subEventId;
    }

    public int getBarId() {
        return barId;
    }

    public void setBarId(int barId) {
        this.barId = barId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getSubEventName() {
        return subEventName;
    }

    public void setSubEventName(String subEventName) {
        this.subEventName = subEventName;
    }

    public String getBarName() {
        return barName;
    }

    public void setBarName(String barName) {
        this.barName = barName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductQty() {
        return productQty;
    }

    public void setProductQty(String productQty) {
        this.productQty = productQty;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }
}
