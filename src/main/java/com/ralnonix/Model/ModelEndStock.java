/*
 * Holder for one product row of an end-of-stock count. Every value is a String, including the id
 * and both stock figures, and each field has a getter and a setter with no checks. Unset fields
 * read as null.
 */
package com.ralnonix.Model;

public class ModelEndStock {

    private String product_id;
    private String product_name;
    private String product_barcode;
    /**
     * Net and end stock are separate strings; comparing them numerically needs parsing first, and
     * parsing fails on null or empty text.
     */
    private String product_netStock;
    private String product_endStock;
    private String product_type;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_barcode() {
        return product_barcode;
    }

    public void setProduct_barcode(String product_barcode) {
        this.product_barcode = product_barcode;
    }

    public String getProduct_netStock() {
        return product_netStock;
    }

    public void setProduct_netStock(String product_netStock) {
        this.product_netStock = product_netStock;
    }

    public String getProduct_endStock() {
        return product_endStock;
    }

    public void setProduct_endStock(String product_endStock) {
        this.product_endStock = product_endStock;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }
}
