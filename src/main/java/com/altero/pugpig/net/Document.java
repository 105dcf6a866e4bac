package com.altero.pugpig.net;

import java.util.Date;

/**
 * One edition of the feed: its details, state (0 new, 1 updated, 2 authorising, 3 downloading,
 * 4 processing, 5 downloaded, 6 clearing), progress and observers.
 */
// filled by: Editions and the edition actions view
public class Document {
    // Purchases and subscriptions: the edition's product id in the stores, null for a free
    // edition; the editions developer sets it from the feed.
    private String productIdentifier;

    public String productIdentifier() {
        return productIdentifier;
    }

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Editions and the edition actions view");
    }

    public int state() {
        throw unfilled();
    }

    public boolean requiresAuthorisation() {
        throw unfilled();
    }

    public boolean isPurchased() {
        throw unfilled();
    }

    public boolean hasAuthorisation() {
        throw unfilled();
    }

    public void addObserver(Object observer, String keyPath, int options, Object context) {
        throw unfilled();
    }

    public void removeObserver(Object observer, String keyPath) {
        throw unfilled();
    }

    public String name() {
        throw unfilled();
    }

    public String categoryWithScheme(String scheme) {
        throw unfilled();
    }

    public Date issueDate() {
        throw unfilled();
    }

    public float downloadProgress() {
        throw unfilled();
    }

    public String description() {
        throw unfilled();
    }
}
