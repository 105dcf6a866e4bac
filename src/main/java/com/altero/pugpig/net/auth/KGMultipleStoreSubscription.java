package com.altero.pugpig.net.auth;

// filled by: Purchases and subscriptions
public class KGMultipleStoreSubscription {
}
