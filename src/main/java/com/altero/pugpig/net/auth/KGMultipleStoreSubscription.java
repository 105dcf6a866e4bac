package com.altero.pugpig.net.auth;

/**
 * A subscription that a store offers.
 */
public class KGMultipleStoreSubscription {
    public final String sku;

    /**
     * Identified only by its sku.
     */
    public KGMultipleStoreSubscription(String sku) {
        this.sku = sku;
    }
}
