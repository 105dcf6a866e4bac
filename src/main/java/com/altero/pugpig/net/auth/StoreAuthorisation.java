package com.altero.pugpig.net.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.altero.pugpig.util.DeviceIdentity;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.stores.AppStore;

import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * One store's answers from its billing service: prices and offers from the store's catalogue,
 * the purchases it holds and its purchase flows. A change of the store's purchases is posted as
 * KGAuthChangeNotification.
 */
public class StoreAuthorisation implements StoreSubscriptionAuthorization {
    private final String store;
    private final Set<String> subscriptionSkus;

    /**
     * subscriptionSkus are the products that count as a subscription; null takes every product
     * of the catalogue that has a subscription period.
     */
    public StoreAuthorisation(String store, Set<String> subscriptionSkus) {
        this.store = store;
        this.subscriptionSkus = subscriptionSkus;
        // Set once per instance; the notification's object is this authorisation.
        appStore().setPurchasesUpdatedListener(() -> NotificationCenter.postNotification("KGAuthChangeNotification", this));
    }

    protected AppStore appStore() {
        return AppStore.store(store);
    }

    private Object productValue(String sku, String key) {
        Dictionary product = appStore().product(sku);
        // null when the catalogue lacks the sku or the product lacks the key.
        return product == null ? null : product.objectForKey(key);
    }

    private String productString(String sku, String key) {
        Object value = productValue(sku, key);
        return value == null ? null : value.toString();
    }

    /**
     * True while the store holds a bought subscription.
     */
    protected boolean holdsSubscription() {
        for (String sku : appStore().purchases()) {
            // With skus given, only those count. Without, any bought product whose catalogue entry
            // has a non-empty subscription period counts.
            if (subscriptionSkus != null ? subscriptionSkus.contains(sku) : !TextUtils.isEmpty(subscriptionPeriod(sku))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSubscribed() {
        return holdsSubscription();
    }

    @Override
    public String encodedReceiptData() {
        // Base64 of the receipt's UTF-8 bytes on one line, since NO_WRAP leaves out line breaks;
        // e.g. "abc" gives "YWJj".
        return Base64.encodeToString(appStore().receipt().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public String priceCurrency(String sku) {
        return productString(sku, "Currency");
    }

    @Override
    public double priceValue(String sku) {
        Object value = productValue(sku, "PriceAmount");
        // 0 when the product or amount is missing; a present amount must be a Number, or the cast
        // throws.
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    /**
     * The product was bought, or a subscription covers it.
     */
    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        // A held subscription makes every product identifier count as bought, even one the
        // catalogue lacks.
        return appStore().isPurchased(productIdentifier) || holdsSubscription();
    }

    @Override
    public boolean hasPreviouslyOwned(String sku) {
        // Unlike hasPurchasedProductIdentifier, a subscription does not count here.
        return appStore().isPurchased(sku);
    }

    @Override
    public String price(String sku) {
        return productString(sku, "Price");
    }

    @Override
    public String introductoryPrice(String sku) {
        return productString(sku, "IntroductoryPrice");
    }

    @Override
    public String freeTrialPeriod(String sku) {
        return productString(sku, "FreeTrialPeriod");
    }

    @Override
    public String introductoryPricePeriod(String sku) {
        return productString(sku, "IntroductoryPricePeriod");
    }

    @Override
    public String subscriptionPeriod(String sku) {
        return productString(sku, "SubscriptionPeriod");
    }

    @Override
    public int introductoryPriceCycles(String sku) {
        Object value = productValue(sku, "IntroductoryPriceCycles");
        // 0 when the product has no introductory cycles.
        return value == null ? 0 : ((Number) value).intValue();
    }

    /**
     * Answers with the store's receipt and this device's identity, or with error 1 when the
     * product is not bought here.
     */
    @Override
    public void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler) {
        if (hasPurchasedProductIdentifier(productIdentifier)) {
            handler.run(productIdentifier, store, encodedReceiptData(), DeviceIdentity.deviceIdentity(), null);
        } else {
            // Neither receipt nor device identity is sent when nothing was bought.
            handler.run(productIdentifier, store, null, null, new AuthError(1));
        }
    }

    /**
     * Starts the store's purchase flow for the product, a subscription or an edition.
     */
    @Override
    public void subscribe(String productId) {
        appStore().startPurchaseFlow(productId);
    }
}
