package com.altero.pugpig.net.auth;

import android.text.TextUtils;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.google.GoogleAuthorisation;
import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;

/**
 * The app's purchases: its stores and login providers, from the settings.
 */
public class PPPurchasesManager {
    /**
     * Only sharedManager() is synchronized; the lazy fields below are filled without locking.
     */
    static PPPurchasesManager sharedManager;
    /**
     * Read from login.json on first use, unless a value was put here before then.
     */
    static Dictionary loginSettings;
    private ArrayList<LoginProvider> loginProviders;
    private Dictionary storeSettings;
    private KGMultipleStoreSubscriptionAuthorisation authorisation;

    public static synchronized PPPurchasesManager sharedManager() {
        if (sharedManager == null) {
            sharedManager = new PPPurchasesManager();
        }
        return sharedManager;
    }

    /**
     * The login providers that login.json lists, in order.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<LoginProvider> loginProviders() {
        if (loginProviders == null) {
            // The list is set before it is filled, so a read that throws leaves an empty list for
            // later calls.
            loginProviders = new ArrayList<>();
            if (loginSettings == null) {
                loginSettings = Dictionary.dictionaryWithContentsOfAsset("login.json");
            }
            for (Dictionary provider : (ArrayList<Dictionary>) loginSettings.objectForKey("LoginProviders")) {
                // Every entry becomes a KGOAuth2PKCELoginProvider; AppDelegate and
                // LoginProviderFragment cast these to WebLoginProvider.
                loginProviders.add(new KGOAuth2PKCELoginProvider(provider));
            }
        }
        return loginProviders;
    }

    public boolean canLogin() {
        // Signing in needs at least one provider in login.json, which this reads on first call.
        return hasPugpigProviders();
    }

    public boolean hasPugpigProviders() {
        return !loginProviders().isEmpty();
    }

    /**
     * store.json: the store to buy from and each store's product descriptions, read once.
     */
    public Dictionary storeSettings() {
        if (storeSettings == null) {
            storeSettings = Dictionary.dictionaryWithContentsOfAsset("store.json");
        }
        return storeSettings;
    }

    /**
     * The stores that store.json lists, in order, each with its product descriptions.
     */
    @SuppressWarnings("unchecked")
    public KGMultipleStoreSubscriptionAuthorisation authorisation() {
        if (authorisation == null) {
            authorisation = new KGMultipleStoreSubscriptionAuthorisation();
            for (Dictionary store : (ArrayList<Dictionary>) storeSettings().objectForKey("Stores")) {
                String name = store.stringForKey("Name");
                ArrayList<Dictionary> productDescriptions = (ArrayList<Dictionary>) store.objectForKey("ProductDescriptions");
                // Every store entry needs a Name. Only google is built here; other stores go to
                // addProvider with their Secret and Title.
                if (name.equals("google")) {
                    authorisation.addGoogle(new GoogleAuthorisation(), productDescriptions);
                } else {
                    authorisation.addProvider(name, store.stringForKey("Secret"), productDescriptions, store.stringForKey("Title"));
                }
            }
        }
        return authorisation;
    }

    /**
     * The price of the edition's product in the store to buy from; null for a free edition or
     * one the store does not sell.
     */
    public String priceStringForDocument(Document document) {
        return authorisation().price(document.productIdentifier());
    }

    public boolean canBuySingleDocument(Document document) {
        // An empty price string counts like null: the edition can't be bought on its own.
        return !TextUtils.isEmpty(priceStringForDocument(document));
    }

    public boolean canBuySubscription() {
        return !authorisation().availableSubscriptions().isEmpty();
    }

    /**
     * Subscribes to the first subscription the store to buy from offers.
     */
    public void buySubscription() {
        ArrayList<KGMultipleStoreSubscription> subscriptions = authorisation().availableSubscriptions();
        if (!subscriptions.isEmpty()) {
            // Does nothing when no subscription is offered.
            authorisation().subscribe(subscriptions.get(0).sku);
        }
    }

    /**
     * True when a subscription covers the edition or its product was bought.
     */
    public boolean isDocumentPurchased(Document document) {
        return authorisation().hasPurchasedProductIdentifier(document.productIdentifier());
    }

    /**
     * Starts buying the edition's product in the store.
     */
    public void buyDocument(Document document) {
        // A single edition goes through the same purchase call as a subscription, with its product
        // identifier as the sku.
        authorisation().subscribe(document.productIdentifier());
    }
}
