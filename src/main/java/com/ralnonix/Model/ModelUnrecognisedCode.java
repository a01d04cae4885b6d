/*
 * Everything recorded for a code that matched no known product: the event, sub-event and bar it
 * was scanned at, the code, a name and content text, product and item types, a quantity, and box,
 * sub-box and unit codes with their per-container counts. All fields are set through setters and
 * not read from JSON. FragmentUnknownProduct reads these rows from DatabaseHelper and passes a
 * whole object back when deleting one.
 */
package com.ralnonix.Model;

public class ModelUnrecognisedCode {

    /**
     * Location ids are primitive ints, so an unset id reads as 0.
     */
    private int eventId;
    private int subEventId;
    private int barId;
    private String productCode;
    private String productName;
    private String content;
    private String productType;
    private String itemType;
    /**
     * Quantity is text; parse it before any arithmetic, since Integer.parseInt throws on null or
     * non-digits.
     */
    private String itemQuantity;
    /**
     * Box, sub-box and unit codes are separate fields, so a record can hold codes for each packing
     * level.
     */
    private String boxBarCode;
    private String subBoxCode;
    /**
     * Units per sub-box and units per box are both text; with "6" per sub-box and "24" per box, a
     * box holds 4 sub-boxes once both are parsed.
     */
    private String unitPerSB;
    private String unitBarCode;
    private String unitPerBox;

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

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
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

    public String getUnitPerSB() {
        return unitPerSB;
    }

    public void setUnitPerSB(String unitPerSB) {
        this.unitPerSB = unitPerSB;
    }

    public String getUnitBarCode() {
        return unitBarCode;
    }

    public void setUnitBarCode(String unitBarCode) {
        this.unitBarCode = unitBarCode;
    }

    public String getUnitPerBox() {
        return unitPerBox;
    }

    public void setUnitPerBox(String unitPerBox) {
        this.unitPerBox = unitPerBox;
    }
}
