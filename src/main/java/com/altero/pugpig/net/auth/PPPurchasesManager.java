package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;

/**
 * The app's purchases: its stores and login providers, from the settings.
 */
public class PPPurchasesManager {
    static PPPurchasesManager sharedManager;
    static Dictionary loginSettings;
    private ArrayList<LoginProvider> loginProviders;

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
            loginProviders = new ArrayList<>();
            if (loginSettings == null) {
                loginSettings = Dictionary.dictionaryWithContentsOfAsset("login.json");
            }
            for (Dictionary provider : (ArrayList<Dictionary>) loginSettings.objectForKey("LoginProviders")) {
                loginProviders.add(new KGOAuth2PKCELoginProvider(provider));
            }
        }
        return loginProviders;
    }

    public boolean canLogin() {
        return hasPugpigProviders();
    }

    public boolean hasPugpigProviders() {
        return !loginProviders().isEmpty();
    }

    // filled by: Purchases and subscriptions (until then no store is set up)
    public String priceStringForDocument(Document document) {
        return null;
    }

    // filled by: Purchases and subscriptions (until then no store is set up)
    public boolean canBuySingleDocument(Document document) {
        return false;
    }

    // filled by: Purchases and subscriptions (until then no store is set up)
    public boolean canBuySubscription() {
        return false;
    }

    // filled by: Purchases and subscriptions (until then no store is set up)
    public void buySubscription() {
    }

    /**
     * True when a subscription covers the edition or its product was bought.
     */
    // filled by: Purchases and subscriptions (until then no store is set up)
    public boolean isDocumentPurchased(Document document) {
        return false;
    }

    /**
     * Starts buying the edition's product in the store.
     */
    // filled by: Purchases and subscriptions (until then no store is set up)
    public void buyDocument(Document document) {
    }
}
