package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

// filled by: Purchases and subscriptions
public class KGMultipleStoreSubscriptionProvider {
    public final String store;
    public StoreSubscriptionAuthorization authorisationHandler;
    public final List<String> subscriptionSkus = new ArrayList<>();

    public KGMultipleStoreSubscriptionProvider(String store, ArrayList<Dictionary> productDescriptions) {
        this.store = store;
    }

    public ArrayList<KGMultipleStoreSubscription> availableSubscriptions() {
        throw new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }
}
