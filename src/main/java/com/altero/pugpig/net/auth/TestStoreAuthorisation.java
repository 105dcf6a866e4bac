package com.altero.pugpig.net.auth;

import java.util.Collections;

/**
 * The test store, whose one subscription is the given sku.
 */
public class TestStoreAuthorisation extends StoreAuthorisation {

    public TestStoreAuthorisation(String sku) {
        // Only this sku counts; catalogue subscription periods are not consulted.
        super("teststore", Collections.singleton(sku));
    }
}
