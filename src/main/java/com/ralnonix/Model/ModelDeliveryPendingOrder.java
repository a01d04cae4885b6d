/*
 * Holds a single pending-orders string behind a plain getter and setter pair.
 */
package com.ralnonix.Model;

public class ModelDeliveryPendingOrder {



    String pendingOrders;


    public String getPendingOrders() {
        return pendingOrders;
    }

    public void setPendingOrders(String pendingOrders) {
        this.pendingOrders = pendingOrders;
    }
}
