package com.altero.pugpig.net.auth.google;

import com.altero.pugpig.net.auth.StoreAuthorisation;

/**
 * Google Play sells editions one by one as well as subscriptions. Any purchase there counts as
 * subscribed, so that KGMultipleStoreSubscriptionAuthorisation asks it about each product.
 */
public class GoogleAuthorisation extends StoreAuthorisation {

    public GoogleAuthorisation() {
        // null: any bought product with a subscription period counts as a subscription.
        super("google", null);
    }

    @Override
    public boolean isSubscribed() {
        // Any purchase counts, single editions included, not only those with a subscription
        // period.
        return !appStore().purchases().isEmpty();
    }
}
