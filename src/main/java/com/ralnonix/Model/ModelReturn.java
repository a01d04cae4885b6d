/*
 * Holder for one product row of a return: id, name, barcode, ordered and returned amounts, and
 * type. Every value is a String set through a setter with no checks.
 */
package com.ralnonix.Model;

public class ModelReturn {

    private String product_id;
    private String product_name;
    private String product_barcode;
    /**
     * Ordered and returned amounts are text; to find what is still out, parse both first, for
     * example "12" and "5" give 7.
     */
    private String product_ordered;
    private String product_returned;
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

    public String getProduct_ordered() {
        return product_ordered;
    }

    public void setProduct_ordered(String product_ordered) {
        this.product_ordered = product_ordered;
    }

    public String getProduct_returned() {
        return product_returned;
    }

    public void setProduct_returned(String product_returned) {
        this.product_returned = product_returned;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }
}
