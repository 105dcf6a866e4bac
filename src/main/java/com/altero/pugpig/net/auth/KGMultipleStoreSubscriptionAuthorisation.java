/*
 * Routes subscription queries across several in-app stores, each registered as a provider that
 * pairs a store name and product descriptions with a store-specific authorisation handler.
 * Pricing, offer text, receipt data, available subscriptions and purchases go to the provider for
 * the store that the inherited findStoreToBuyFrom picks. Entitlement checks and credential
 * requests go instead to the first registered provider that reports a subscription. Providers must
 * be added through addGoogle or addProvider before any query, because every lookup walks the
 * shared provider list and falls back to null, empty, zero or error results when nothing matches.
 */
package com.altero.pugpig.net.auth;

import android.text.TextUtils;

import com.altero.pugpig.net.auth.google.GoogleAuthorisation;
import com.altero.pugpig.util.DeviceIdentity;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.PPPeriodUtils;
import com.altero.pugpig.util.StringUtils;

import org.threeten.bp.Period;

import java.util.ArrayList;
import java.util.HashSet;

public class KGMultipleStoreSubscriptionAuthorisation extends KGMultipleStoreAuthorisation {
    /**
     * Registered providers in insertion order; name lookups return the first match, so a later
     * provider with the same store name is never picked by bestSubscriptionProvider.
     */
    private final ArrayList<KGMultipleStoreSubscriptionProvider> subscriptionProviders = new ArrayList<>();
    /**
     * Per-store caches holding the first non-null list from availableSubscriptions; each is reset
     * to null only when a provider for that store is added.
     */
    private ArrayList<KGMultipleStoreSubscription> availableGoogleCache;
    private ArrayList<KGMultipleStoreSubscription> availableAmazonCache;
    private ArrayList<KGMultipleStoreSubscription> availableTestStoreCache;

    /**
     * Maps the store from findStoreToBuyFrom to a provider name and looks it up; returns null when
     * that store has no case here or no provider with that name was added.
     */
    private KGMultipleStoreSubscriptionProvider bestSubscriptionProvider() {
        String providerName = null;
        switch (findStoreToBuyFrom()) {
            case GOOGLE_STORE:
                providerName = "google";
                break;
            case AMAZON_STORE:
                providerName = "amazon";
                break;
            case TEST_STORE:
                providerName = "teststore";
                break;
        }
        if (null != providerName) {
            return subscriptionProvider(providerName);
        }
        return null;
    }

    /**
     * Returns the first provider, in registration order, whose handler reports an active
     * subscription, or null; isSubscribed, hasPurchasedProductIdentifier and
     * requestCredentialsForProductIdentifier build on this.
     */
    private KGMultipleStoreSubscriptionProvider subscribedStore() {
        for (KGMultipleStoreSubscriptionProvider p : subscriptionProviders) {
            if (p.authorisationHandler.isSubscribed()) {
                return p;
            }
        }
        return null;
    }

    private KGMultipleStoreSubscriptionProvider subscriptionProvider(String store) {
        for (KGMultipleStoreSubscriptionProvider p : subscriptionProviders) {
            // Case-insensitive match against the name given at registration.
            if (p.store.equalsIgnoreCase(store)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Registers Google with a prebuilt handler, also stores it in the inherited
     * googleAuthorisation field, and clears the Google cache so the next availableSubscriptions
     * call asks the handler again.
     */
    public void addGoogle(GoogleAuthorisation authorisation, ArrayList<Dictionary> productDescriptions) {
        KGMultipleStoreSubscriptionProvider googleStoreSubscriptionProvider =
                new KGMultipleStoreSubscriptionProvider("google", productDescriptions);
        googleStoreSubscriptionProvider.authorisationHandler = authorisation;
        googleAuthorisation = authorisation;
        availableGoogleCache = null;
        this.subscriptionProviders.add(googleStoreSubscriptionProvider);
    }

    public void addProvider(String store, String secret, ArrayList<Dictionary> productDescriptions, String title) {
        // Google needs a ready GoogleAuthorisation, so this generic path refuses it; the
        // comparison here is case-sensitive, unlike the store lookups.
        if (store.equals("google")) {
            throw new InstantiationError("Google provider must be added via the addGoogle function");
        }

        KGMultipleStoreSubscriptionProvider provider = new KGMultipleStoreSubscriptionProvider(store, productDescriptions);

        String deviceId = DeviceIdentity.deviceIdentity();
        // Only "amazon" and "teststore" get a handler here; any other name is still appended with
        // whatever handler the provider constructor leaves.
        switch (store) {
            case "amazon":
                // The Amazon handler receives the SKUs as a set, so duplicate SKUs collapse; it is
                // also kept in the inherited amazonAuthorisation field.
                provider.authorisationHandler = amazonAuthorisation = new AmazonSubscriptionAuthorisation(secret, title, deviceId,
                        new HashSet<>(provider.subscriptionSkus));
                availableAmazonCache = null;
                break;
            case "teststore":
                // The test store handler is built from the first SKU only, so this path needs at
                // least one SKU in the product descriptions.
                provider.authorisationHandler = new TestStoreAuthorisation(provider.subscriptionSkus.get(0));
                availableTestStoreCache = null;
                break;
        }

        this.subscriptionProviders.add(provider);
    }

    /**
     * Asks the buy-from provider for its list on every call but returns the first non-null list
     * seen for that store, so later changes are ignored until that store is re-added. A new empty
     * list comes back when there is no provider or its name matches no case below.
     */
    public ArrayList<KGMultipleStoreSubscription> availableSubscriptions() {
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        if (null != provider) {
            ArrayList<KGMultipleStoreSubscription> returnValue = provider.availableSubscriptions();
            switch (provider.store) {
                case "google": {
                    if (availableGoogleCache == null) {
                        availableGoogleCache = returnValue;
                    }
                    return availableGoogleCache;
                }
                case "amazon":
                    if (availableAmazonCache == null) {
                        availableAmazonCache = returnValue;
                    }
                    return availableAmazonCache;
                case "teststore":
                    if (availableTestStoreCache == null) {
                        availableTestStoreCache = returnValue;
                    }
                    return availableTestStoreCache;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns an empty string rather than null when there is no buy-from provider.
     */
    public String encodedReceiptData() {
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        if (null != provider) {
            return provider.authorisationHandler.encodedReceiptData();
        } else {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s not available", storeToBuyFrom);
            return "";
        }
    }

    @Override
    public String getPriceCurrency(String productId) {
        // Price data comes from the buy-from store; with no provider the currency is null here and
        // getPriceValue returns 0.
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        if (null != provider) {
            String currency = provider.authorisationHandler.priceCurrency(productId);
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s item price currency %s -> %s (store: %s)", provider.store, productId, currency, storeToBuyFrom);
            return currency;
        } else {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s not available", storeToBuyFrom);
            return null;
        }
    }

    @Override
    public double getPriceValue(String productId) {
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        if (null != provider) {
            double price = provider.authorisationHandler.priceValue(productId);
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s item price value %s -> %s (store: %s)", provider.store, productId, price, storeToBuyFrom);
            return price;
        } else {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s not available", storeToBuyFrom);
            return 0;
        }
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String productId) {
        // Checks the store the user is subscribed with, not the buy-from store.
        KGMultipleStoreSubscriptionProvider provider = subscribedStore();
        if (provider == null) {
            return false;
        }

        // Only Google is asked about the specific product; for any other subscribed store every
        // product id counts as purchased.
        if (provider.store.equalsIgnoreCase("google")) {
            return provider.authorisationHandler.hasPurchasedProductIdentifier(productId);
        }

        return true;
    }

    public boolean isSubscribed() {
        KGMultipleStoreSubscriptionProvider provider = subscribedStore();
        return null != provider;
    }

    /**
     * Builds offer text for a SKU the user has never owned, or returns null when there is no
     * buy-from provider, the SKU was owned before, or no offer applies. A free trial wins over
     * paid introductory cycles, which win over a bare introductory price.
     */
    public String offerDescriptionFromSku(String sku) {
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        StoreSubscriptionAuthorization subsAuthHandler = provider != null ? provider.authorisationHandler : null;
        if (subsAuthHandler != null && !subsAuthHandler.hasPreviouslyOwned(sku)) {
            String price = subsAuthHandler.price(sku);
            String introductoryPrice = subsAuthHandler.introductoryPrice(sku);

            String freeTrialPeriodStr = subsAuthHandler.freeTrialPeriod(sku);
            // Zero is the default passed to periodFromString, so a period it cannot supply leaves
            // its branch below inactive.
            Period defaultPeriod = Period.ZERO;
            Period freeTrialPeriod = PPPeriodUtils.periodFromString(freeTrialPeriodStr, defaultPeriod);
            Period payUpFrontPeriod = PPPeriodUtils.periodFromString(subsAuthHandler.introductoryPricePeriod(sku), defaultPeriod);
            // Total introductory span: a P1M period with 3 cycles gives P3M; with 0 cycles it is
            // zero and the paid-cycles branch is skipped.
            Period payUpFrontTotalPeriod = payUpFrontPeriod.multipliedBy(subsAuthHandler.introductoryPriceCycles(sku));

            if (PPPeriodUtils.isPositive(freeTrialPeriod)) {
                String text = StringUtils.getLocalizedString("pugpig_action_subscription_freetrial", "Try free for %s");
                return String.format(text, PPPeriodUtils.durationStringFromPeriod(freeTrialPeriod));
            } else if (PPPeriodUtils.isPositive(payUpFrontTotalPeriod)) {
                //"Pay <introductoryPrice> per <payUpFrontPeriod> for <numberOfCycles> <cycles>"
                String text = StringUtils.getLocalizedString("pugpig_action_subscription_payg", "%s every %s for %s");
                String priceString = introductoryPrice;
                String periodString = PPPeriodUtils.cycleStringFromPeriod(payUpFrontPeriod);
                String durationString = PPPeriodUtils.durationStringFromPeriod(payUpFrontTotalPeriod);
                // With the default text, P1M over 3 cycles gives the intro price, the cycle string
                // for P1M and the duration for P3M; the trailing regular price is an extra
                // argument that String.format ignores unless a localized text uses it.
                return String.format(text, priceString, periodString, durationString, price);
            } else if (!TextUtils.isEmpty(introductoryPrice)) {
                //"Pay <introductoryPrice> for <numberOfCycles> <cycles>, then <price> per <subscriptionPeriod>"
                String text = StringUtils.getLocalizedString("pugpig_action_subscription_payupfront", "%s for %s");
                String priceString = introductoryPrice;
                String durationString = PPPeriodUtils.durationStringFromPeriod(payUpFrontPeriod);
                Period subscriptionPeriod = PPPeriodUtils.periodFromString(subsAuthHandler.subscriptionPeriod(sku), defaultPeriod);
                String subscriptionString = PPPeriodUtils.cycleStringFromPeriod(subscriptionPeriod);
                // Reached when an introductory price exists but the cycles total is not positive;
                // the default text uses only the intro price and one-period duration, leaving the
                // regular price and subscription cycle to localized text.
                return String.format(text, priceString, durationString, price, subscriptionString);
            }
        }

        return null;
    }

    @Override
    public String price(String productId) {
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        if (null != provider) {
            String price = provider.authorisationHandler.price(productId);
            // Logs "NULL" for a missing price but still returns null to the caller.
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s subs price %s -> %s (store: %s)", provider.store, productId, price != null ? price : "NULL", storeToBuyFrom);
            return price;
        } else {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s not available", storeToBuyFrom);
            return null;
        }
    }

    @Override
    public void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler) {
        // Credentials come from the subscribed store; without one the handler runs at once on this
        // thread with AuthError(-1) and no credentials.
        KGMultipleStoreSubscriptionProvider provider = subscribedStore();
        if (null != provider) {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: Subscribed store requestCredentialsForProductIdentifier: %s", provider.store);
            provider.authorisationHandler.requestCredentialsForProductIdentifier(productIdentifier, handler);
        } else {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: No subscribed store");
            handler.run(productIdentifier, null, null, null, new AuthError(-1));
        }
    }

    /**
     * Starts a purchase through the buy-from store; with none available it only logs, so the
     * caller gets no failure signal.
     */
    public void subscribe(String productId) {
        KGMultipleStoreSubscriptionProvider provider = bestSubscriptionProvider();
        PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s subscription, %s", storeToBuyFrom, productId);
        if (null != provider) {
            provider.authorisationHandler.subscribe(productId);
        } else {
            PPLog.Log("KGMultipleStoreSubscriptionAuthorisation: %s not available", storeToBuyFrom);
        }
    }
}
