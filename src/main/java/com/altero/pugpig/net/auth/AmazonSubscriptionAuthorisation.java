package com.altero.pugpig.net.auth;

import java.util.Set;

/**
 * The Amazon Appstore, whose subscriptions are the given skus.
 */
public class AmazonSubscriptionAuthorisation extends StoreAuthorisation {

    public AmazonSubscriptionAuthorisation(String secret, String title, String deviceId, Set<String> skus) {
        // Keeps the store name "amazon" with the skus.
        super("amazon", skus);
    }
}
