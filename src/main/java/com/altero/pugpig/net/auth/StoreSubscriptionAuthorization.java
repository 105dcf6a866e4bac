/*
 * Declares what one store answers about prices, offers, purchases and purchase flows;
 * StoreAuthorisation implements it, and KGMultipleStoreSubscriptionProvider asks its handler for
 * prices.
 */
package com.altero.pugpig.net.auth;

/**
 * One app store's answers about its subscriptions and products.
 */
public interface StoreSubscriptionAuthorization {
    boolean isSubscribed();

    String encodedReceiptData();

    String priceCurrency(String sku);

    double priceValue(String sku);

    boolean hasPurchasedProductIdentifier(String productIdentifier);

    boolean hasPreviouslyOwned(String sku);

    String price(String sku);

    String introductoryPrice(String sku);

    String freeTrialPeriod(String sku);

    String introductoryPricePeriod(String sku);

    String subscriptionPeriod(String sku);

    int introductoryPriceCycles(String sku);

    /**
     * The handler gets the product, the store and either receipt data with a device identity or an
     * error.
     */
    void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler);

    void subscribe(String productId);
}
