package com.altero.stores;

import android.content.SharedPreferences;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app stores' billing service (Google Play, Amazon Appstore and the test store).
 * Each store's product catalogue (sku, price, currency, periods, trial, introductory price and
 * cycles) comes from the asset store_catalogue.json. Nothing is bought: a purchase flow is
 * recorded and stays unpaid, and only a test's own call to markPurchasedForTest marks a product
 * bought. Purchases and flows are kept in the app's preferences, one file per store.
 */
public class AppStore {
    private static final HashMap<String, AppStore> stores = new HashMap<>();
    private static Dictionary catalogue;

    private final String name;
    private Runnable purchasesUpdatedListener;

    private AppStore(String name) {
        this.name = name;
    }

    public static synchronized AppStore store(String name) {
        if (!stores.containsKey(name)) {
            stores.put(name, new AppStore(name));
        }
        return stores.get(name);
    }

    /**
     * The product's catalogue entry in this store, or null when the store does not sell it.
     */
    public synchronized Dictionary product(String sku) {
        if (catalogue == null) {
            catalogue = Dictionary.dictionaryWithContentsOfAsset("store_catalogue.json");
        }
        Dictionary products = (Dictionary) catalogue.objectForKey(name);
        return products == null ? null : (Dictionary) products.objectForKey(sku);
    }

    public Set<String> purchases() {
        return preferences().getStringSet("purchases", new HashSet<>());
    }

    public boolean isPurchased(String sku) {
        return purchases().contains(sku);
    }

    /**
     * The store's receipt: the products bought here, as JSON.
     */
    public String receipt() {
        return new JSONArray(purchases()).toString();
    }

    /**
     * Opens the store's purchase flow for the product. No payment is ever taken here, so the
     * flow stays unpaid.
     */
    public void startPurchaseFlow(String sku) {
        add("flows", sku);
    }

    public Set<String> startedPurchaseFlows() {
        return preferences().getStringSet("flows", new HashSet<>());
    }

    /**
     * Called whenever this store's purchases change.
     */
    public void setPurchasesUpdatedListener(Runnable listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * Marks the product bought in the store, as a completed payment would. Only tests call this.
     */
    public static void markPurchasedForTest(String store, String sku) {
        AppStore appStore = store(store);
        appStore.add("purchases", sku);
        if (appStore.purchasesUpdatedListener != null) {
            appStore.purchasesUpdatedListener.run();
        }
    }

    private void add(String key, String sku) {
        Set<String> values = new HashSet<>(preferences().getStringSet(key, new HashSet<>()));
        values.add(sku);
        preferences().edit().putStringSet(key, values).commit();
    }

    private SharedPreferences preferences() {
        return Application.context().getSharedPreferences("app_store_" + name, 0);
    }
}
