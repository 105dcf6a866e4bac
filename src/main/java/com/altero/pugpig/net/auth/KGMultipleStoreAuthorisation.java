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

    /**
     * NO_STORE until findStoreToBuyFrom runs.
     */
    protected Store storeToBuyFrom = Store.NO_STORE;
    protected GoogleAuthorisation googleAuthorisation;
    protected AmazonSubscriptionAuthorisation amazonAuthorisation;

    /**
     * The store that store.json names to buy from ("google", "amazon" or "teststore"), kept in
     * storeToBuyFrom; NO_STORE for any other name.
     */
    public Store findStoreToBuyFrom() {
        String store = PPPurchasesManager.sharedManager().storeSettings().stringForKey("StoreToBuyFrom");
        // Names match case-sensitively. A missing or unknown name gives NO_STORE.
        storeToBuyFrom = "google".equals(store) ? Store.GOOGLE_STORE
                : "amazon".equals(store) ? Store.AMAZON_STORE
                : "teststore".equals(store) ? Store.TEST_STORE
                : Store.NO_STORE;
        return storeToBuyFrom;
    }

    public abstract String getPriceCurrency(String productIdentifier);

    public abstract double getPriceValue(String productIdentifier);

    public abstract boolean hasPurchasedProductIdentifier(String productIdentifier);

    public abstract String price(String productIdentifier);

    public abstract void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler);
}
