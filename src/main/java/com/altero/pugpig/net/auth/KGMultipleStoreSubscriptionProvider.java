package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * One store's subscriptions: the skus of its product descriptions, answered by its handler.
 */
public class KGMultipleStoreSubscriptionProvider {
    public final String store;
    public StoreSubscriptionAuthorization authorisationHandler;
    public final List<String> subscriptionSkus = new ArrayList<>();

    public KGMultipleStoreSubscriptionProvider(String store, ArrayList<Dictionary> productDescriptions) {
        this.store = store;
        for (Dictionary description : productDescriptions) {
            // One sku per description, in the descriptions' order; a repeated ProductIdentifier is
            // kept twice.
            subscriptionSkus.add(description.stringForKey("ProductIdentifier"));
        }
    }

    /**
     * The subscriptions among subscriptionSkus that the store sells, in order.
     */
    public ArrayList<KGMultipleStoreSubscription> availableSubscriptions() {
        ArrayList<KGMultipleStoreSubscription> subscriptions = new ArrayList<>();
        for (String sku : subscriptionSkus) {
            // authorisationHandler must be set first. A null price means the store's catalogue
            // lacks the sku, so that sku is left out.
            if (authorisationHandler.price(sku) != null) {
                subscriptions.add(new KGMultipleStoreSubscription(sku));
            }
        }
        return subscriptions;
    }
}
