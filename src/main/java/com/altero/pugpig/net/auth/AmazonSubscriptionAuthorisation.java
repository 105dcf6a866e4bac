package com.altero.pugpig.net.auth;

import java.util.Set;

// filled by: Purchases and subscriptions
public class AmazonSubscriptionAuthorisation implements StoreSubscriptionAuthorization {

    public AmazonSubscriptionAuthorisation(String secret, String title, String deviceId, Set<String> skus) {
    }

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }

    @Override
    public boolean isSubscribed() {
        throw unfilled();
    }

    @Override
    public String encodedReceiptData() {
        throw unfilled();
    }

    @Override
    public String priceCurrency(String sku) {
        throw unfilled();
    }

    @Override
    public double priceValue(String sku) {
        throw unfilled();
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        throw unfilled();
    }

    @Override
    public boolean hasPreviouslyOwned(String sku) {
        throw unfilled();
    }

    @Override
    public String price(String sku) {
        throw unfilled();
    }

    @Override
    public String introductoryPrice(String sku) {
        throw unfilled();
    }

    @Override
    public String freeTrialPeriod(String sku) {
        throw unfilled();
    }

    @Override
    public String introductoryPricePeriod(String sku) {
        throw unfilled();
    }

    @Override
    public String subscriptionPeriod(String sku) {
        throw unfilled();
    }

    @Override
    public int introductoryPriceCycles(String sku) {
        throw unfilled();
    }

    @Override
    public void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler) {
        throw unfilled();
    }

    @Override
    public void subscribe(String productId) {
        throw unfilled();
    }
}
