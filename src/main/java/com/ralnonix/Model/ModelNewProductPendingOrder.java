/*
 * Holds one pending-orders string field, read and written only through accessor methods.
 */
package com.ralnonix.Model;

public class ModelNewProductPendingOrder {



    String pendingOrders;


    public String getPendingOrders() {
        return pendingOrders;
    }

    public void setPendingOrders(String pendingOrders) {
        this.pendingOrders = pendingOrders;
    }
}
