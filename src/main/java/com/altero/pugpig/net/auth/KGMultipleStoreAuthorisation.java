package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.auth.google.GoogleAuthorisation;

/**
 * Chooses the store to buy from, from the settings, and answers for the stores it holds.
 */
public abstract class KGMultipleStoreAuthorisation {

    public enum Store {
        NO_STORE,
        GOOGLE_STORE,
        AMAZON_STORE,
        TEST_STORE
    }

    protected Store storeToBuyFrom = Store.NO_STORE;
    protected GoogleAuthorisation googleAuthorisation;
    protected AmazonSubscriptionAuthorisation amazonAuthorisation;

    // filled by: Purchases and subscriptions
    public Store findStoreToBuyFrom() {
        throw new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }

    public abstract String getPriceCurrency(String productIdentifier);

    public abstract double getPriceValue(String productIdentifier);

    public abstract boolean hasPurchasedProductIdentifier(String productIdentifier);

    public abstract String price(String productIdentifier);

    public abstract void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler);
}
