package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.Document;

/**
 * The app's purchases: its stores and login providers, from the settings.
 */
// filled by: Purchases and subscriptions
public class PPPurchasesManager {
    private static PPPurchasesManager sharedManager;

    public static synchronized PPPurchasesManager sharedManager() {
        if (sharedManager == null) {
            sharedManager = new PPPurchasesManager();
        }
        return sharedManager;
    }

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Purchases and subscriptions");
    }

    public String priceStringForDocument(Document document) {
        throw unfilled();
    }

    public boolean canBuySingleDocument(Document document) {
        throw unfilled();
    }

    public boolean canBuySubscription() {
        throw unfilled();
    }

    public boolean canLogin() {
        throw unfilled();
    }

    public void buySubscription() {
        throw unfilled();
    }

    public boolean hasPugpigProviders() {
        throw unfilled();
    }
}
